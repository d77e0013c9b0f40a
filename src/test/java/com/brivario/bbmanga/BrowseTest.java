/*
 * Checks browsing without an account: the online tab's paged manga lists and their swipe refresh,
 * a search that leads to a result list, and a manga's chapter page, including after it is
 * recreated. The helpers reduce a list adapter to the names it shows and find a pager page's
 * fragment by the tag FragmentPagerAdapter gives it.
 */
package com.brivario.bbmanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brivario.bbmanga.activity.LieBiaoActivity;
import com.brivario.bbmanga.activity.MainTabsActivity;
import com.brivario.bbmanga.activity.ZhangJieActivity;
import com.brivario.bbmanga.fragment.MangaListFragment;
import com.brivario.bbmanga.rest.MangaRest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

public class BrowseTest extends AppTestBase {

    /**
     * Handles both kinds of list: a manga row gives its name and a chapter row gives its chapter
     * label; any other item type fails the cast.
     */
    static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof MangaRest.MangaInfo ? ((MangaRest.MangaInfo) item).name : ((MangaRest.ChapterInfo) item).chapter);
        }
        return names;
    }

    static MangaListFragment page(MainTabsActivity activity, int position) {
        Fragment online = activity.getSupportFragmentManager().findFragmentByTag("online");
        // Pager pages are tagged android:switcher:<pager id>:<position>, so position 2 finds the
        // third page.
        return (MangaListFragment) online.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_main_pager + ":" + position);
    }

    @Test
    public void onlineTabsListEachOrderAndRefreshOnSwipe() {
        MainTabsActivity activity = launch(MainTabsActivity.class, new Intent());
        ActionBar bar = activity.getActionBar();
        // There are four action-bar tabs, the first titled Top. The first page lists all six
        // titles in the server's order, and page 1 starts with a different title.
        assertEquals(4, bar.getTabCount());
        assertEquals("Top", bar.getTabAt(0).getText());
        assertEquals(List.of("Iron Harbor", "Salt and Ember", "Moon Garden", "Clockwork Lanterns", "Paper Crane Knight", "The Quiet Comet"),
                names(page(activity, 0).getListAdapter()));
        assertEquals("Clockwork Lanterns", names(page(activity, 1).getListAdapter()).get(0));

        // Selecting the tab and settling lets page 2 load. Its first row's second text reads
        // "Latest:  12", with two spaces.
        bar.selectTab(bar.getTabAt(2));
        settle();
        MangaListFragment latest = page(activity, 2);
        assertEquals("The Quiet Comet", names(latest.getListAdapter()).get(0));
        View row = latest.getListAdapter().getView(0, null, latest.getListView());
        assertEquals("Latest:  12", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) latest.getView();
        // The refresh listener is read from the private field by reflection and called directly,
        // as a swipe would trigger it. Turning refreshing on first mimics the spinner that the
        // gesture shows.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        settle();
        // After the reload, the spinner must be off and the list must still hold six entries.
        assertFalse(swipe.isRefreshing());
        assertEquals(6, latest.getListAdapter().getCount());
    }

    @Test
    public void searchOpensTheMatchingList() {
        MainTabsActivity activity = launch(MainTabsActivity.class, new Intent());
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("search");
        settle();
        Fragment search = activity.getSupportFragmentManager().findFragmentByTag("search");
        ((EditText) search.getView().findViewById(R.id.search_text)).setText("gARDen");
        search.getView().findViewById(R.id.search_btn).performClick();
        // The search only fires an intent; the test launches the result list from that intent
        // itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LieBiaoActivity.class.getName(), intent.getComponent().getClassName());

        LieBiaoActivity list = launch(LieBiaoActivity.class, intent);
        ListFragment fragment = (ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.listactivity_manga_fl);
        assertEquals(List.of("Moon Garden"), names(fragment.getListAdapter()));
        // The home item must be handled, which means true is returned.
        assertTrue(list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
    }

    @Test
    public void mangaPageShowsHeaderAndChaptersNewestFirst() {
        MainTabsActivity activity = launch(MainTabsActivity.class, new Intent());
        ListView top = page(activity, 0).getListView();
        // Clicking row 2 of the first page, the third title, opens the chapter page.
        top.performItemClick(top.getAdapter().getView(2, null, top), 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZhangJieActivity.class.getName(), intent.getComponent().getClassName());

        ZhangJieActivity manga = launch(ZhangJieActivity.class, intent);
        ListFragment chapters = (ListFragment) manga.getSupportFragmentManager().findFragmentById(R.id.listactivity_chapter_fl);
        ListView list = chapters.getListView();
        // Adapter position 0 of the list view is a header showing the manga name, while the
        // fragment's own adapter holds the chapters newest first, so 2.5 sits between 3 and 2.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Moon Garden", ((TextView) header.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(List.of("3", "2.5", "2", "1"), names(chapters.getListAdapter()));
        assertEquals(View.INVISIBLE, manga.findViewById(R.id.chapterlist_bottombar_continue).getVisibility());
        assertTrue(manga.getTitle().toString().contains("Moon Garden"));

        // After recreation from saved state, exactly one fragment exists, so the chapter list is
        // not added a second time.
        manga = recreateLast(ZhangJieActivity.class);
        assertEquals(1, manga.getSupportFragmentManager().getFragments().size());
    }
}
