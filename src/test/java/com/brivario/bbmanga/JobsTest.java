/*
 * Runs the background jobs against a server that is down or a proxy that answers with HTML error
 * pages, plus one LogJob against the working test server. Each failure is set up by pointing the
 * http.proxyPort system property elsewhere and evicting pooled OkHttp connections so that new
 * requests use the new port. serverUp restores the port after every test. Events is registered on
 * the default EventBus only once a test's setup jobs are done, so of() returns just the events
 * from the jobs under test, in arrival order.
 */
package com.brivario.bbmanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.brivario.bbmanga.activity.LieBiaoActivity;
import com.brivario.bbmanga.activity.MainTabsActivity;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.event.AccountCloudrestoreEvent;
import com.brivario.bbmanga.event.AccountLoginEvent;
import com.brivario.bbmanga.event.RefreshEvent;
import com.brivario.bbmanga.fragment.MangaListFragment;
import com.brivario.bbmanga.job.AccountCloudrestoreJob;
import com.brivario.bbmanga.job.AccountLoginJob;
import com.brivario.bbmanga.job.DownloadJob;
import com.brivario.bbmanga.job.LogJob;
import com.brivario.bbmanga.job.RefreshJob;
import com.brivario.bbmanga.rest.MangaRest;
import com.brivario.bbmanga.util.DownloadFile;
import com.squareup.okhttp.ConnectionPool;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** LogJob, and what the jobs post when the server is down or answers with something else. */
public class JobsTest extends AppTestBase {

    /** Collects the events the jobs post, on the posting thread. */
    public static class Events {
        /**
         * Filled from the posting thread and read from the test thread, so each access in this
         * class goes through a synchronized method.
         */
        public final List<Object> received = new ArrayList<>();

        public synchronized void onEvent(AccountLoginEvent event) {
            received.add(event);
        }

        public synchronized void onEvent(AccountCloudrestoreEvent event) {
            received.add(event);
        }

        public synchronized void onEvent(RefreshEvent event) {
            received.add(event);
        }

        /**
         * Filters by runtime type and keeps arrival order, so get(0) is the first event of that
         * type.
         */
        synchronized <T> List<T> of(Class<T> type) {
            List<T> found = new ArrayList<>();
            for (Object event : received) if (type.isInstance(event)) found.add(type.cast(event));
            return found;
        }
    }

    private final Events events = new Events();
    private HttpServer errorPages;

    private void serverDown() throws Exception {
        // The free port is bound and closed again at the end of the try block, so the proxy port
        // then names a port with nothing expected to listen on it.
        try (ServerSocket unused = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(unused.getLocalPort()));
        }
        // Without eviction, pooled connections opened before the port change could serve later
        // requests.
        ConnectionPool.getDefault().evictAll();
    }

    /** Puts a proxy in the way that answers every request with an HTML error page. */
    private void errorPages() throws Exception {
        // Port 0 lets the system choose a free port, which is read back once the server is
        // started.
        errorPages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        errorPages.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            // Every path gets status 502 with an HTML body of fixed length, so jobs receive a
            // response that is not the data they expect.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        errorPages.start();
        System.setProperty("http.proxyPort", String.valueOf(errorPages.getAddress().getPort()));
        ConnectionPool.getDefault().evictAll();
    }

    @After
    public void serverUp() {
        if (errorPages != null) errorPages.stop(0);
        // Points requests back at the test server so that later tests reach it again.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void logJobPostsOneRecord() throws Exception {
        // Comparing to the size before this job keeps the check valid however many records already
        // exist.
        int before = server.logs.size();
        Application.getInstance().getDLJobManager().addJobInBackground(new LogJob(new MainConfig.LogRecord("open", "Moon Garden")));
        settle();
        assertEquals(before + 1, server.logs.size());
        JSONObject record = new JSONObject(server.logs.get(before));
        assertEquals("open", record.getString("event"));
        assertEquals("Moon Garden", record.getString("detail"));
    }

    @Test
    public void listsEndEmptyAndCheckStaysUnsetWhenTheServerIsDown() throws Exception {
        serverDown();
        MainTabsActivity activity = launch(MainTabsActivity.class, new Intent());
        // CHECK_NONE is both the default and the expected value, so the check passes only if the
        // failed check wrote no result.
        assertEquals(Strings.CHECK_NONE, activity.getPreferences(Activity.MODE_PRIVATE).getInt(Strings.CHECK_RESULT, Strings.CHECK_NONE));

        LieBiaoActivity list = launch(LieBiaoActivity.class, new Intent(RuntimeEnvironment.getApplication(), LieBiaoActivity.class)
                .putExtra("item_id", MainConfig.topMainItem));
        MangaListFragment fragment = (MangaListFragment) list.getSupportFragmentManager().findFragmentById(R.id.listactivity_manga_fl);
        assertEquals(0, fragment.getListAdapter().getCount());
        // The failed load must still turn the spinner off.
        assertFalse(((SwipeRefreshLayout) fragment.getView()).isRefreshing());
    }

    @Test
    public void aListTheServerDoesNotKnowIsEmpty() {
        LieBiaoActivity list = launch(LieBiaoActivity.class, new Intent(RuntimeEnvironment.getApplication(), LieBiaoActivity.class)
                .putExtra("item_id", new MainConfig.MainItem("9", "Unknown", "_unknown", "")));
        MangaListFragment fragment = (MangaListFragment) list.getSupportFragmentManager().findFragmentById(R.id.listactivity_manga_fl);
        assertEquals(0, fragment.getListAdapter().getCount());
    }

    @Test
    public void refreshFallsBackToStoredChaptersAndAccountJobsFail() throws Exception {
        DBAction.saveMangaToFav(manga("Iron Harbor"));
        // This first refresh runs with the server up and stores the manga's chapters.
        Application.getInstance().getOneJobManager().addJobInBackground(new RefreshJob(manga("Iron Harbor")));
        settle();
        EventBus.getDefault().register(events);
        serverDown();
        // Stamping the manga as just refreshed makes the next refresh skip the network and post a
        // RefreshEvent with null chapters.
        DBAction.saveMangaLastupdate(manga("Iron Harbor"));
        Application.getInstance().getOneJobManager().addJobInBackground(new RefreshJob(manga("Iron Harbor")));
        settle();
        assertNull(events.of(RefreshEvent.class).get(0).getChapterInfos());

        // Past the minute between refreshes the request is made, fails, and the stored list stands in.
        Application.getDaoSession().getIMangaDao().queryBuilder().list().get(0).setLastupdate(1);
        Application.getInstance().getOneJobManager().addJobInBackground(new RefreshJob(manga("Iron Harbor")));
        Application.getInstance().getAuthJobManager().addJobInBackground(new AccountLoginJob(
                new AccountConfig.AccountLoginConfig("x@example.test", "pw")));
        Application.getInstance().getAuthJobManager().addJobInBackground(new AccountCloudrestoreJob(
                new AccountConfig.AccountCloudrestoreConfig("token")));
        settle();
        // The second RefreshEvent is from the failed request, and it carries the 2 chapters stored
        // by the first refresh.
        assertEquals(2, events.of(RefreshEvent.class).get(1).getChapterInfos().size());
        AccountConfig.AccountLoginResult login = events.of(AccountLoginEvent.class).get(0).getAccountLoginResult();
        assertTrue(login.code != 0);
        // A failed login gives a non-zero code, the message "Unknown" and no token.
        assertEquals("Unknown", login.msg);
        assertTrue(login.token == null);
        assertTrue(events.of(AccountCloudrestoreEvent.class).get(0).getAccountCloudrestoreResult().code != 0);
    }

    @Test
    public void errorPagesFailTheAccountJobsAndKeepDownloadedPages() throws Exception {
        DBAction.saveMangaToFav(manga("Moon Garden"));
        Application.getInstance().getOneJobManager().addJobInBackground(new RefreshJob(manga("Moon Garden")));
        settle();
        MangaRest.ChapterInfo chapter = DBAction.getChapterList_toChapterInfo(manga("Moon Garden")).get(0);
        DBAction.setChapterStatus(chapter, DBAction.STATUS_DOWNLOADING);
        // This first download runs with the server up and stores the chapter's 3 pages.
        Application.getInstance().getDLJobManager().addJobInBackground(new DownloadJob(chapter));
        settle();
        EventBus.getDefault().register(events);
        errorPages();
        // Set back to DOWNLOADING because the first run changed the status.
        DBAction.setChapterStatus(chapter, DBAction.STATUS_DOWNLOADING);
        Application.getInstance().getDLJobManager().addJobInBackground(new DownloadJob(chapter));
        Application.getInstance().getAuthJobManager().addJobInBackground(new AccountLoginJob(
                new AccountConfig.AccountLoginConfig("x@example.test", "pw")));
        Application.getInstance().getAuthJobManager().addJobInBackground(new AccountCloudrestoreJob(
                new AccountConfig.AccountCloudrestoreConfig("token")));
        settle();
        // Through the error pages the download ends PAUSED, and the 3 pages from the first run are
        // still on disk.
        assertEquals(DBAction.STATUS_PAUSED, DBAction.getChapterStatus(chapter));
        assertEquals(3, DownloadFile.getChapterDir(chapter).list().length);
        assertTrue(events.of(AccountLoginEvent.class).get(0).getAccountLoginResult().code != 0);
        assertTrue(events.of(AccountCloudrestoreEvent.class).get(0).getAccountCloudrestoreResult().code != 0);
    }
}
