/*
 * Background job that fetches a JSON document from a fixed upgrade endpoint over plain HTTP. It
 * reads the document's integer version and string url and writes both into the app preferences
 * section. It needs network and shares the group "upgradejob", so queued checks run one after
 * another. It is never retried: any throw ends it and leaves the stored values as they were.
 */
package com.brivario.bbmanga.job;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.Strings;
import com.brivario.bbmanga.util.Base64;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

/**
 * Asks the server for the newest app version and its download page, and stores both for
 * MainTabsActivity's update notification and GengXinActivity.
 */
public class UpgradeJob extends Job {

    public UpgradeJob() {
        // requireNetwork holds the job until a connection exists; the single group name makes the
        // queue run these jobs serially.
        super(new Params(Priority.MID).requireNetwork().groupBy("upgradejob"));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .authority( new String(Base64.decode("YXBpLg==")) +
                        new String(Base64.decode("aHVtbGFuZC4=")) +
                        new String(Base64.decode("Y29t")) )
                .appendPath("_upgrade");

        Request request = new Request.Builder()
                .url(builder.build().toString())
                .addHeader("User-Agent", Utils.getUserAgent())
                .build();

        // Blocking call, made directly on the queue's consumer thread that runs onRun.
        Response response = new OkHttpClient().newCall(request).execute();
        // A body without "version" or "url" throws here, and the job is cancelled with nothing
        // stored.
        JSONObject json = new JSONObject(response.body().string());
        int version = json.getInt("version");
        String url = json.getString("url");

        // Version and url go into one edit and one commit, so they are stored together or not at
        // all.
        Application.getInstance().getSharedPreferences(Strings.APP_SECTION, Context.MODE_PRIVATE).edit()
                .putInt(Strings.APP_VERSION, version)
                .putString(Strings.APP_URL, url)
                .commit();
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // CANCEL for every throwable ends the job after its first failure, and a later check needs
        // a new UpgradeJob.
        return RetryConstraint.CANCEL;
    }
}
