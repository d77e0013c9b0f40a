/*
 * Sends one log record as a JSON POST to a fixed logging endpoint, tagged with a UUID header and
 * the User-Agent taken from Utils. The jobs share the "logjob" group at MID priority and are not
 * persisted, so logs still waiting in the queue are lost if the process ends.
 */
package com.brivario.bbmanga.job;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.brivario.bbmanga.MainConfig;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

public class LogJob extends Job {

    private MainConfig.LogRecord mLog;

    public LogJob (MainConfig.LogRecord log) {

        super(new Params(Priority.MID).requireNetwork()
                .groupBy("logjob"));

        mLog = log;

    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        String url = "http://log.mangaservice.example/v2";

        // The body is the record's toString output, sent as it is under a JSON content type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                mLog.toString());

        String ua = Utils.getUserAgent();

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .header("UUID", Utils.getUUID())
                .addHeader("User-Agent", ua)
                .post(requestBody)
                .build();

        // Network failures are swallowed so a lost log never reaches shouldReRunOnThrowable. The
        // reply is closed so its connection goes back to the pool.
        try {
            client.newCall(request).execute().body().close();
        } catch (IOException e) {

        }

    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Errors other than IOException, such as one from building the request, end the job with
        // no retry.
        return RetryConstraint.CANCEL;
    }
}
