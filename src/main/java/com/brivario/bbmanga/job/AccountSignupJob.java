/*
 * Registers a new account on the server and reports the reply as an AccountSignupEvent on the
 * default EventBus. The e-mail, the password and its repeat go out as query parameters of a GET
 * request, with no Authorization header. No token is read from the reply, only code and msg. A
 * malformed body, or any exception that cancels the job, yields code -1 with msg "Unknown".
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
import com.brivario.bbmanga.event.AccountSignupEvent;
import com.brivario.bbmanga.util.Base64;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSignupJob extends Job {

    private AccountConfig.AccountSignupConfig mAccountSignupConfig;

    public AccountSignupJob(AccountConfig.AccountSignupConfig config) {
        // Placed in the "account" group with the other account jobs, so a signup and a login
        // queued together run one after the other.
        super(new Params(Priority.HIGH).requireNetwork().groupBy("account"));
        mAccountSignupConfig = config;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Same host as the other account jobs. The builder percent-encodes all three query values.
        Uri uri = new Uri.Builder()
                .scheme("http")
                .authority(
                        new String(Base64.decode("YXV0aC4=")) +
                        new String(Base64.decode("aHVtbGFuZC4=")) +
                        new String(Base64.decode("Y29t"))
                )
                .appendPath("_register")
                .appendQueryParameter("email", mAccountSignupConfig.email)
                .appendQueryParameter("password", mAccountSignupConfig.password)
                .appendQueryParameter("repassword", mAccountSignupConfig.repassword)
                .build();
        String url = uri.toString();
        String UserAgent;
        try {
            // If the package version lookup throws, "1.0" is used so the header is still complete.
            UserAgent = "bbmanga/" + Application.getInstance().getPackageManager().getPackageInfo(Application.getInstance().getPackageName(), 0).versionName + " " + System.getProperty("http.agent");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            UserAgent = "bbmanga/1.0 " + System.getProperty("http.agent");
        }

        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", UserAgent)
                .build();

        OkHttpClient client = new OkHttpClient();
        // Blocks the job thread. A network failure throws out of onRun and is reported by
        // onCancel. An HTTP error status is not treated specially.
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        AccountConfig.AccountSignupResult mAccountSignupResult;
        // A body that is not JSON, or that lacks a "code" or "msg" key, throws JSONException and
        // becomes the -1 result.
        try {
            JSONObject json = new JSONObject(result);
            mAccountSignupResult = new AccountConfig.AccountSignupResult(
                    json.getInt("code"),
                    json.getString("msg")
            );
        } catch (JSONException e) {
            e.printStackTrace();
            mAccountSignupResult = new AccountConfig.AccountSignupResult(-1, "Unknown");
        }
        EventBus.getDefault().post(new AccountSignupEvent(mAccountSignupResult));
    }

    /**
     * Also reached after any exception in onRun, since retries are refused below.
     */
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        EventBus.getDefault().post(new AccountSignupEvent(new AccountConfig.AccountSignupResult(-1, "Unknown")));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
