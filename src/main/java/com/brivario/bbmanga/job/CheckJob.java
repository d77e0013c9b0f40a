/*
 * Asks the service's check endpoint for a status number and broadcasts it on the default EventBus
 * as a CheckEvent. The job needs network, runs at HIGH priority and sits in the "checkjob" group,
 * so queued checks run one after another. Errors in onRun are not retried, and because onCancel is
 * empty, a failed check posts no event.
 */
package com.brivario.bbmanga.job;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.event.CheckEvent;
import com.brivario.bbmanga.util.Base64;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class CheckJob extends Job {

    public CheckJob () {
        super(new Params(Priority.HIGH).requireNetwork().groupBy("checkjob"));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String url;

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .authority( new String(Base64.decode("YXBpLg==")) +
                        new String(Base64.decode("aHVtbGFuZC4=")) +
                        new String(Base64.decode("Y29t")) )
                .appendPath("_check");
        url = builder.build().toString();

        // The User-Agent is "bbmanga/" plus the installed versionName and the platform's
        // http.agent property. If the package lookup fails, the version falls back to "1.0".
        String ua = "";
        try {
            PackageInfo pi = Application.getInstance()
                    .getPackageManager()
                    .getPackageInfo(Application.getInstance().getPackageName(), 0);
            ua = "bbmanga/"+pi.versionName + " " + System.getProperty("http.agent");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ua = "bbmanga/1.0 " + System.getProperty("http.agent");
        }

        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", ua)
                .build();

        Response response = new OkHttpClient().newCall(request).execute();
        String json = response.body().string();

        // The body must be a JSON object with an integer "result". Otherwise the thrown
        // JSONException ends the run, the queue cancels the job and no CheckEvent is posted.
        int result = new JSONObject(json).getInt("result");

        EventBus.getDefault().post(new CheckEvent(result));
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
