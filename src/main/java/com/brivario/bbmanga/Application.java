/*
 * Android process object. On creation it publishes itself through a static instance, starts the
 * Parse client and the image loader, opens the favourites SQLite database through greenDAO, and
 * builds four job queues. Other code reaches the DaoSession, the queues and the stored account
 * email and token through the getters. The static getters return null until onCreate has run.
 * Account values live in a private preferences section and are written with commit.
 */
package com.brivario.bbmanga;

import android.content.SharedPreferences;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.brivario.bbmanga.models.DaoMaster;
import com.brivario.bbmanga.models.DaoSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;

/**
 * Process-wide state: the favourites database, the job queues and the signed-in account.
 */
public class Application extends android.app.Application {

    private static Application instance;
    private static DaoSession daoSession;

    private JobManager DLjobManager;
    private JobManager UIjobManager;
    private JobManager OnejobManager;
    private JobManager AuthjobManager;

    public static Application getInstance() {
        return instance;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that anything reached later in onCreate can already get this object through
        // getInstance.
        instance = this;

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APP_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                .server(getString(R.string.parse_server))
                .build());

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // DevOpenHelper drops and recreates every table when SCHEMA_VERSION differs from the
        // stored version, so favourites do not survive a schema change.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "bbmanga-db");
        // One session for the whole process; its session identity scope returns the same object
        // for the same row key.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();

        // Downloads, cleaning, check and upgrade; list and chapter refreshes; favourite refreshes
        // one at a time; account requests.
        DLjobManager = newJobManager("dl", 3);
        UIjobManager = newJobManager("ui", 3);
        OnejobManager = newJobManager("one", 1);
        AuthjobManager = newJobManager("auth", 1);
    }

    /**
     * Consumers start at zero and grow to maxConsumers, roughly one per waiting job since
     * loadFactor is 1, and idle ones stop after 120 seconds. With a maximum of 1, that queue runs
     * its jobs strictly one at a time.
     */
    private JobManager newJobManager(String id, int maxConsumers) {
        return new JobManager(new Configuration.Builder(this)
                .id(id)
                .minConsumerCount(0)
                .maxConsumerCount(maxConsumers)
                .loadFactor(1)
                .consumerKeepAlive(120)
                .build());
    }

    public JobManager getDLJobManager() {
        return DLjobManager;
    }

    public JobManager getUIJobManager() {
        return UIjobManager;
    }

    public JobManager getOneJobManager() {
        return OnejobManager;
    }

    public JobManager getAuthJobManager() {
        return AuthjobManager;
    }

    private SharedPreferences getAuthPreferences() {
        return getSharedPreferences(Strings.AUTH_SECTION, MODE_PRIVATE);
    }

    public String getAuthEmail() {
        // Returns an empty string, not null, when no email has been stored.
        return getAuthPreferences().getString(Strings.AUTH_EMAIL, "");
    }

    public void setAuthEmail(String email) {
        getAuthPreferences().edit().putString(Strings.AUTH_EMAIL, email).commit();
    }

    public String getAuthToken() {
        // Returns null when no token is stored, so callers can test for null.
        return getAuthPreferences().getString(Strings.AUTH_TOKEN, null);
    }

    /**
     * commit writes synchronously and blocks the caller; a null token removes the key.
     */
    public void setAuthToken(String token) {
        getAuthPreferences().edit().putString(Strings.AUTH_TOKEN, token).commit();
    }
}
