/*
 * Runs a password change against the account server on a background queue and reports the outcome
 * as an AccountChangepwdEvent on the default EventBus. onRun builds a GET URL that carries the old
 * password, the new one and its repeat as query parameters. It sends the request with a User-Agent
 * header and the token as Authorization, then turns the JSON reply's code and msg into a result. A
 * body that is not such JSON becomes code -1 with msg "Unknown". A run that throws is cancelled,
 * and onCancel posts that same fallback, so each failed run still ends with an event.
 */
package com.brivario.bbmanga.job;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.brivario.bbmanga.AccountConfig;
import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.event.AccountChangepwdEvent;
import com.brivario.bbmanga.util.Base64;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountChangepwdJob extends Job {

    private AccountConfig.AccountChangepwdConfig mAccountChangepwdConfig;

    public AccountChangepwdJob(AccountConfig.AccountChangepwdConfig config) {
        // High priority, and held until a network is available. Grouping under "account" makes the
        // queue run jobs in that group one at a time. Every account job shown here uses this
        // group, so a password change never overlaps a login or logout.
        super(new Params(Priority.HIGH).requireNetwork().groupBy("account"));
        mAccountChangepwdConfig = config;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The host name is assembled from three Base64 pieces decoded at run time. Every account
        // job shown here builds the same host.
        Uri uri = new Uri.Builder()
                .scheme("http")
                .authority(
                        new String(Base64.decode("YXV0aC4=")) +
                        new String(Base64.decode("aHVtbGFuZC4=")) +
                        new String(Base64.decode("Y29t"))
                )
                .appendPath("_password")
                .appendPath("change")
                .appendQueryParameter("oldpassword", mAccountChangepwdConfig.oldpassword)
                .appendQueryParameter("newpassword", mAccountChangepwdConfig.newpassword)
                .appendQueryParameter("renewpassword", mAccountChangepwdConfig.renewpassword)
                .build();
        String url = uri.toString();
        String UserAgent;
        try {
            // The version name is read from this package's own info and prefixed to the platform's
            // http.agent value. If the lookup throws, "1.0" stands in for it so the header is
            // still sent.
            UserAgent = "bbmanga/" + Application.getInstance().getPackageManager().getPackageInfo(Application.getInstance().getPackageName(), 0).versionName + " " + System.getProperty("http.agent");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            UserAgent = "bbmanga/1.0 " + System.getProperty("http.agent");
        }

        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", UserAgent)
                .addHeader("Authorization", mAccountChangepwdConfig.token)
                .build();

        OkHttpClient client = new OkHttpClient();
        // execute() blocks the job thread until the reply arrives. A connection failure throws out
        // of onRun, and a non-success HTTP status is not checked: its body is parsed like any
        // other.
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        AccountConfig.AccountChangepwdResult mAccountChangepwdResult;
        // A body that is not JSON, or that lacks a "code" or "msg" key, throws JSONException and
        // falls through to the -1 result.
        try {
            JSONObject json = new JSONObject(result);
            mAccountChangepwdResult = new AccountConfig.AccountChangepwdResult(
                    json.getInt("code"),
                    json.getString("msg")
            );
        } catch (JSONException e) {
            e.printStackTrace();
            mAccountChangepwdResult = new AccountConfig.AccountChangepwdResult(-1, "Unknown");
        }
        EventBus.getDefault().post(new AccountChangepwdEvent(mAccountChangepwdResult));
    }

    /**
     * Besides explicit cancellation, this is also reached after any exception in onRun, because
     * retries are refused below.
     */
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        EventBus.getDefault().post(new AccountChangepwdEvent(new AccountConfig.AccountChangepwdResult(-1, "Unknown")));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
