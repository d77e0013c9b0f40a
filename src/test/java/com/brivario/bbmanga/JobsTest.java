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
import com.brivario.bbmanga.event.AccountLoginEvent;
import com.brivario.bbmanga.event.RefreshEvent;
import com.brivario.bbmanga.fragment.MangaListFragment;
import com.brivario.bbmanga.job.AccountLoginJob;
import com.brivario.bbmanga.job.LogJob;
import com.brivario.bbmanga.job.RefreshJob;
import com.squareup.okhttp.ConnectionPool;

import java.net.ServerSocket;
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
        public final List<Object> received = new ArrayList<>();

        public synchronized void onEvent(AccountLoginEvent event) {
            received.add(event);
        }

        public synchronized void onEvent(RefreshEvent event) {
            received.add(event);
        }

        synchronized <T> List<T> of(Class<T> type) {
            List<T> found = new ArrayList<>();
            for (Object event : received) if (type.isInstance(event)) found.add(type.cast(event));
            return found;
        }
    }

    private final Events events = new Events();

    private void serverDown() throws Exception {
        try (ServerSocket unused = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(unused.getLocalPort()));
        }
        ConnectionPool.getDefault().evictAll();
    }

    @After
    public void serverUp() {
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void logJobPostsOneRecord() throws Exception {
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
        assertEquals(Strings.CHECK_NONE, activity.getPreferences(Activity.MODE_PRIVATE).getInt(Strings.CHECK_RESULT, Strings.CHECK_NONE));

        LieBiaoActivity list = launch(LieBiaoActivity.class, new Intent(RuntimeEnvironment.getApplication(), LieBiaoActivity.class)
                .putExtra("item_id", MainConfig.topMainItem));
        MangaListFragment fragment = (MangaListFragment) list.getSupportFragmentManager().findFragmentById(R.id.listactivity_manga_fl);
        assertEquals(0, fragment.getListAdapter().getCount());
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
    public void refreshFallsBackToStoredChaptersAndLoginAnswersUnknown() throws Exception {
        DBAction.saveMangaToFav(manga("Iron Harbor"));
        Application.getInstance().getOneJobManager().addJobInBackground(new RefreshJob(manga("Iron Harbor")));
        settle();
        EventBus.getDefault().register(events);
        serverDown();
        DBAction.saveMangaLastupdate(manga("Iron Harbor"));
        Application.getInstance().getOneJobManager().addJobInBackground(new RefreshJob(manga("Iron Harbor")));
        settle();
        assertNull(events.of(RefreshEvent.class).get(0).getChapterInfos());

        // Past the minute between refreshes the request is made, fails, and the stored list stands in.
        Application.getDaoSession().getIMangaDao().queryBuilder().list().get(0).setLastupdate(1);
        Application.getInstance().getOneJobManager().addJobInBackground(new RefreshJob(manga("Iron Harbor")));
        Application.getInstance().getAuthJobManager().addJobInBackground(new AccountLoginJob(
                new AccountConfig.AccountLoginConfig("x@example.test", "pw")));
        settle();
        assertEquals(2, events.of(RefreshEvent.class).get(1).getChapterInfos().size());
        AccountConfig.AccountLoginResult login = events.of(AccountLoginEvent.class).get(0).getAccountLoginResult();
        assertEquals(0, login.code);
        assertEquals("Unknown", login.msg);
        assertTrue(login.token == null);
    }
}
