package com.brivario.bbmanga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.callback.JobManagerCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import com.brivario.bbmanga.rest.MangaRest;

import com.parse.Parse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server, which every plain-HTTP request
 * reaches through the JVM's proxy setting, as a device's proxy setting would route it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPackageMonitor.class, ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public abstract class AppTestBase {

    protected static StubServer server;
    private static final ExecutorService OFF_MAIN = Executors.newSingleThreadExecutor();

    private final AtomicInteger pendingJobs = new AtomicInteger();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    static synchronized StubServer startServer() throws Exception {
        if (server == null) {
            server = new StubServer(StubServer.DEFAULT_PORT, "stubs/data/catalogue.json");
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        return server;
    }

    @Before
    public void setUpServerAndJobs() throws Exception {
        startServer();
        server.checkResult = 0;
        server.upgradeVersion = 1;
        JobManagerCallback counter = new JobManagerCallback() {
            public void onJobAdded(Job job) { pendingJobs.incrementAndGet(); }
            public void onJobRun(Job job, int resultCode) { }
            public void onJobCancelled(Job job, boolean byCancelRequest, Throwable throwable) { }
            public void onDone(Job job) { pendingJobs.decrementAndGet(); }
            public void onAfterJobRun(Job job, int resultCode) { }
        };
        for (JobManager manager : jobManagers()) manager.addCallback(counter);
    }

    @After
    public void tearDownActivitiesAndJobs() {
        // Jobs finish and their events are delivered before the activities go, so no event is
        // left queued on the main looper, which the next test starts afresh.
        for (JobManager manager : jobManagers()) offMain(() -> { manager.stopAndWaitUntilConsumersAreFinished(); return 0; });
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Each test starts a new Application, and Parse allows one initialisation per process.
        Object core = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(Parse.class.getClassLoader(), "com.parse.ParseCorePlugins"), "getInstance");
        ReflectionHelpers.callInstanceMethod(core, "reset");
        ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(Parse.class.getClassLoader(), "com.parse.ParsePlugins"), "reset");
    }

    private static List<JobManager> jobManagers() {
        Application app = Application.getInstance();
        List<JobManager> list = new ArrayList<>();
        list.add(app.getDLJobManager());
        list.add(app.getUIJobManager());
        list.add(app.getOneJobManager());
        list.add(app.getAuthJobManager());
        return list;
    }

    /** The job managers refuse some calls on the main thread, which is the test's thread. */
    private static <V> V offMain(Callable<V> call) {
        try {
            return OFF_MAIN.submit(call).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts an activity as the system would, through create, start and resume. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        settle();
        return controller.get();
    }

    /** A MangaInfo as the lists hand it on; the server fills in the rest on refresh. */
    protected static MangaRest.MangaInfo manga(String name) {
        MangaRest.MangaInfo info = new MangaRest.MangaInfo();
        info.name = name;
        info.detail = "";
        info.photo = "";
        return info;
    }

    /** Takes the controller of the newest started activity of this type off the list. */
    private ActivityController<?> removeLast(Class<? extends Activity> type) {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (type.isInstance(controllers.get(i).get())) return controllers.remove(i);
        }
        throw new IllegalStateException(type.getName());
    }

    /** Closes the newest started activity of this type, as the back key would. */
    protected void destroyLast(Class<? extends Activity> type) {
        removeLast(type).pause().stop().destroy();
    }

    /** Recreates the newest started activity of this type from its saved state, as a rotation would. */
    protected <T extends Activity> T recreateLast(Class<T> type) {
        Bundle state = new Bundle();
        ActivityController<?> old = removeLast(type).pause().stop().saveInstanceState(state);
        old.destroy();
        ActivityController<T> controller = Robolectric.buildActivity(type, old.get().getIntent()).setup(state);
        controllers.add(controller);
        settle();
        return controller.get();
    }

    /** Lets queued jobs, the readers' background tasks and the main looper run until all is quiet. */
    protected void settle() {
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 4 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = pendingJobs.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            for (JobManager manager : jobManagers()) idle &= offMain(manager::count) == 0;
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            idle &= tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
