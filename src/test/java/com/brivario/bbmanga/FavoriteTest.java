/*
 * Checks favouriting from the chapter list and the favourite and history tabs of the main screen.
 * openManga launches the chapter list for a named manga and is shared with the download and reader
 * tests. Favouriting stores the chapter rows and push channels, and channelsName polls the fake
 * server's installations because the channels are saved off the test thread. The tab test seeds
 * favourites and history straight through DBAction, marks the startup check as passed in
 * preferences, then drives the lists and the refresh listener.
 */
package com.brivario.bbmanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.brivario.bbmanga.activity.KanTuActivity;
import com.brivario.bbmanga.activity.MainTabsActivity;
import com.brivario.bbmanga.activity.ZhangJieActivity;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.rest.MangaRest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class FavoriteTest extends AppTestBase {

    static ZhangJieActivity openManga(AppTestBase test, String name) {
        // The manga from manga(name) travels under "item_id", the same extra key the started
        // reader intents carry below.
        return test.launch(ZhangJieActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZhangJieActivity.class)
                .putExtra("item_id", manga(name)));
    }

    /**
     * Parse saves the installation in the background: waits until the channels of the one saved
     * last name the manga or not.
     */
    private static boolean channelsName(String channel, boolean expected) throws Exception {
        // Polls up to 100 times 100 ms apart, about ten seconds, then gives up with false.
        for (int i = 0; i < 100; i++) {
            boolean named = false;
            synchronized (server) {
                for (JSONObject installation : server.installations.values()) {
                    JSONArray channels = installation.optJSONArray("channels");
                    // named is overwritten on each pass, so only the last installation the map
                    // yields decides the result.
                    named = channels != null && channels.toString().contains("\"" + channel + "\"");
                }
            }
            // Comparing to expected lets the same loop wait for a channel either to appear or to
            // disappear.
            if (named == expected) return true;
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void favouriteStoresChaptersAndChannelsThenUnfavouriteRemovesThem() throws Exception {
        ZhangJieActivity activity = openManga(this, "Moon Garden");
        activity.findViewById(R.id.chapterlist_bottombar_favorite).performClick();
        settle();
        assertTrue(DBAction.checkMangaInFav("Moon Garden"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chapterlist_bottombar_continue).getVisibility());
        assertEquals(4, DBAction.getChapterCount(manga("Moon Garden")));
        assertEquals(3000, DBAction.getIMangaByName("Moon Garden").chapter_max);
        // The channel checked is the manga name without its space.
        assertTrue(channelsName("MoonGarden", true));

        activity.findViewById(R.id.chapterlist_bottombar_favorite).performClick();
        settle();
        // Unfavouriting asks first, through a dialog fragment tagged "dialog" on the platform
        // fragment manager.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(DBAction.checkMangaInFav("Moon Garden"));
        assertEquals(0, DBAction.getChapterCount(manga("Moon Garden")));
        // Once the chapters are gone, continue is hidden again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chapterlist_bottombar_continue).getVisibility());
        assertTrue(channelsName("MoonGarden", false));
    }

    @Test
    public void continueOpensTheHistoryChapterOrTheFirstOne() {
        ZhangJieActivity activity = openManga(this, "Moon Garden");
        activity.findViewById(R.id.chapterlist_bottombar_favorite).performClick();
        settle();
        // With no history, continue starts the first chapter, "1". The intent is read from the
        // shadow and not launched.
        activity.findViewById(R.id.chapterlist_bottombar_continue).performClick();
        MainConfig.MangaData data = (MainConfig.MangaData) shadowOf(activity).getNextStartedActivity().getSerializableExtra("item_id");
        assertEquals("1", data.getCurrentChapter().chapter);

        // Index 2 is chapter "2" because the list is newest first. Recording it in history makes
        // continue open the reader at that chapter.
        MangaRest.ChapterInfo second = DBAction.getChapterList_toChapterInfo(manga("Moon Garden")).get(2);
        DBAction.recordHistory(second, 1);
        activity.findViewById(R.id.chapterlist_bottombar_continue).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KanTuActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", ((MainConfig.MangaData) intent.getSerializableExtra("item_id")).getCurrentChapter().chapter);
    }

    @Test
    public void favoriteTabListsFavouritesAndHistoryAndRefreshesEveryFavourite() {
        DBAction.saveMangaToFav(manga("Iron Harbor"));
        DBAction.saveMangaToFav(manga("Salt and Ember"));
        MangaRest.ChapterInfo read = new MangaRest.ChapterInfo();
        read.name = "Salt and Ember";
        read.chapter = "2";
        DBAction.recordHistory(read, 0);
        // Activity.getPreferences names its file after the local class name, so this writes
        // CHECK_PASS where the main screen reads it and the tabs start as if the startup check had
        // passed.
        RuntimeEnvironment.getApplication().getSharedPreferences("activity.MainTabsActivity", 0)
                .edit().putInt(Strings.CHECK_RESULT, Strings.CHECK_PASS).commit();

        MainTabsActivity activity = launch(MainTabsActivity.class, new Intent());
        Fragment local = activity.getSupportFragmentManager().findFragmentByTag("favorite");
        // The favourite tab is the one shown first.
        assertTrue(local.isVisible());
        ListFragment favorites = (ListFragment) local.getChildFragmentManager().findFragmentByTag("Favorite");
        assertEquals(List.of("Iron Harbor", "Salt and Ember"), BrowseTest.names(favorites.getListAdapter()));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) favorites.getView();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        settle();
        assertEquals(2, DBAction.getChapterCount(manga("Iron Harbor")));
        assertEquals(3, DBAction.getChapterCount(manga("Salt and Ember")));

        ((FragmentTabHost) local.getView()).setCurrentTabByTag("History");
        settle();
        ListFragment history = (ListFragment) local.getChildFragmentManager().findFragmentByTag("History");
        assertEquals(List.of("Salt and Ember"), BrowseTest.names(history.getListAdapter()));
        ListView list = history.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MainConfig.MangaData data = (MainConfig.MangaData) shadowOf(activity).getNextStartedActivity().getSerializableExtra("item_id");
        assertEquals("2", data.getCurrentChapter().chapter);

        DBAction.removeMangaFromFav(manga("Iron Harbor"));
        DBAction.removeMangaFromFav(manga("Salt and Ember"));
        // With no favourites left a refresh has nothing to fetch. The spinner, switched on by
        // hand, must still be turned off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        settle();
        assertFalse(swipe.isRefreshing());
    }
}
