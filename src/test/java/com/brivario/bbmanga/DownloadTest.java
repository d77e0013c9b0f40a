/*
 * Drives chapter downloads of "Moon Garden" through the chapter list and its menus, then checks
 * each chapter's stored status, the page files on disk and the row text. Every test first calls
 * favouriteMoonGarden, which stores the chapter rows that chapter(i) reads back newest first. List
 * rows are one ahead of chapter indexes: row 1 is chapter(0) and row 4 is chapter(3), as the
 * selections below pair them. selectAndPress reaches into the list's private action-mode fields to
 * press a contextual action without a long press, and the loading tab test here and the other test
 * classes reuse it.
 */
package com.brivario.bbmanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brivario.bbmanga.activity.MainTabsActivity;
import com.brivario.bbmanga.activity.ZhangJieActivity;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.event.UIEvent;
import com.brivario.bbmanga.rest.MangaRest;
import com.brivario.bbmanga.util.Base64;
import com.brivario.bbmanga.util.DownloadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

public class DownloadTest extends AppTestBase {

    /**
     * Key for every chapter lookup and for the manga directory check in the delete-all test.
     */
    private static final MangaRest.MangaInfo MOON = manga("Moon Garden");

    private ZhangJieActivity favouriteMoonGarden() {
        // Favouriting is what stores the chapter rows, so chapter(i) only works after this has run
        // and settled.
        ZhangJieActivity activity = FavoriteTest.openManga(this, "Moon Garden");
        activity.findViewById(R.id.chapterlist_bottombar_favorite).performClick();
        settle();
        return activity;
    }

    private static ListView chapterList(ZhangJieActivity activity) {
        // The chapter list sits in a ListFragment inside R.id.listactivity_chapter_fl, and the
        // tests click and select on its ListView.
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.listactivity_chapter_fl)).getListView();
    }

    /** Chapters newest first: 0 is "3", 1 is "2.5", 2 is "2", 3 is "1". */
    private static MangaRest.ChapterInfo chapter(int index) {
        return DBAction.getChapterList_toChapterInfo(MOON).get(index);
    }

    /** Picks the rows in the list's selection mode and presses one of its actions. */
    static void selectAndPress(ListView list, int actionId, int... positions) {
        // In modal multi-choice mode, checking the first item starts the action mode, so
        // mChoiceActionMode is already set when it is read next.
        for (int position : positions) list.setItemChecked(position, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        // mMultiChoiceModeCallback is the framework's wrapper, and its mWrapped field holds the
        // app's own listener, whose onActionItemClicked applies the action to the rows just
        // checked.
        AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(
                ReflectionHelpers.getField(list, "mMultiChoiceModeCallback"), "mWrapped");
        callback.onActionItemClicked(mode, mode.getMenu().findItem(actionId));
    }

    private static List<String> pageOrder(MangaRest.ChapterInfo chapter) {
        List<String> order = new ArrayList<>();
        File[] files = DownloadFile.getChapterDir(chapter).listFiles();
        java.util.Arrays.sort(files);
        // Each page file name is Base64 whose decoded text loses its first character here, leaving
        // the page number text such as "0001". The final sort is on the decoded text, so the
        // result is in page-number order whatever order the encoded names sort in.
        for (File file : files) order.add(new String(Base64.decode(file.getName())).substring(1));
        java.util.Collections.sort(order);
        return order;
    }

    @Test
    public void downloadModeTapDownloadsEveryPageOfTheChapter() {
        ZhangJieActivity activity = favouriteMoonGarden();
        // The toggle puts the list into download mode, where a row tap downloads the chapter
        // instead of opening it.
        activity.findViewById(R.id.chapterlist_bottombar_toggle).performClick();
        assertTrue(ZhangJieActivity.getDownloadMode());
        ListView list = chapterList(activity);
        // Row 1 is chapter(0), "3". Right after the tap it is DOWNLOADING, and only after settle()
        // does it reach DOWNLOAD with 3 pages.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(DBAction.STATUS_DOWNLOADING, DBAction.getChapterStatus(chapter(0)));
        settle();
        assertEquals(DBAction.STATUS_DOWNLOAD, DBAction.getChapterStatus(chapter(0)));
        assertEquals(3, DBAction.getChapterPicnum(chapter(0)));
        assertEquals(List.of("0001", "0002", "0003"), pageOrder(chapter(0)));
        // A fresh getView is taken because the row text is built when the view is made, and it now
        // starts with the page count.
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().startsWith("   3p"));
    }

    /** Deletes the chapter, as the list's delete action sets it, once its first page is in. */
    public static class DeleteOnFirstPage {
        /**
         * The first STATUS_PERCENT event comes once a page is stored. Setting STATUS_INTERNET then
         * stands in for the delete action arriving mid-download. The method is public and named
         * onEvent so the EventBus can find it.
         */
        public void onEvent(UIEvent event) {
            if (event.getType() == UIEvent.STATUS_PERCENT) DBAction.setChapterStatus(event.getChapterInfo(), DBAction.STATUS_INTERNET);
        }
    }

    @Test
    public void aChapterDeletedWhileItDownloadsStaysDeleted() {
        ZhangJieActivity activity = favouriteMoonGarden();
        DeleteOnFirstPage deleter = new DeleteOnFirstPage();
        EventBus.getDefault().register(deleter);
        // Row 1 downloads chapter(0). The assertion checks that the finishing job does not
        // overwrite the reset made during the download.
        selectAndPress(chapterList(activity), R.id.menu_manga_action_downloading, 1);
        settle();
        // Unregistered before asserting so that later downloads on the shared default bus are not
        // reset by it.
        EventBus.getDefault().unregister(deleter);
        assertEquals(DBAction.STATUS_INTERNET, DBAction.getChapterStatus(chapter(0)));
    }

    @Test
    public void selectedChaptersDownloadPauseAndDelete() {
        ZhangJieActivity activity = favouriteMoonGarden();
        ListView list = chapterList(activity);
        // Rows 2 and 3 are chapter(1) and chapter(2). chapter(0) was not selected, so it stays
        // STATUS_INTERNET.
        selectAndPress(list, R.id.menu_manga_action_downloading, 2, 3);
        settle();
        assertEquals(DBAction.STATUS_DOWNLOAD, DBAction.getChapterStatus(chapter(1)));
        assertEquals(DBAction.STATUS_DOWNLOAD, DBAction.getChapterStatus(chapter(2)));
        assertEquals(DBAction.STATUS_INTERNET, DBAction.getChapterStatus(chapter(0)));

        // Set by hand to give the pause action a running chapter. The pause takes effect without
        // settle().
        DBAction.setChapterStatus(chapter(3), DBAction.STATUS_DOWNLOADING);
        selectAndPress(list, R.id.menu_manga_action_paused, 4);
        assertEquals(DBAction.STATUS_PAUSED, DBAction.getChapterStatus(chapter(3)));

        // Row 2 is chapter(1), which has files. Row 4 is chapter(3), which was only paused.
        // chapter(2) was not selected, so its directory must remain.
        selectAndPress(list, R.id.menu_manga_action_delete, 2, 4);
        settle();
        assertEquals(DBAction.STATUS_INTERNET, DBAction.getChapterStatus(chapter(1)));
        assertEquals(DBAction.STATUS_INTERNET, DBAction.getChapterStatus(chapter(3)));
        assertFalse(DownloadFile.getChapterDir(chapter(1)).exists());
        assertTrue(DownloadFile.getChapterDir(chapter(2)).exists());
    }

    @Test
    public void menuDownloadsPausesDeletesAndMarksAll() {
        ZhangJieActivity activity = favouriteMoonGarden();
        // Calling onOptionsItemSelected with a RoboMenuItem skips inflating the menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_downloadall));
        settle();
        for (int i = 0; i < 4; i++) assertEquals(DBAction.STATUS_DOWNLOAD, DBAction.getChapterStatus(chapter(i)));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_readall));
        // chapter(3) is the oldest chapter. Read-all and unread-all flip its last-read mark both
        // ways.
        assertTrue(DBAction.checkChapterLastread(chapter(3)));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_unreadall));
        assertFalse(DBAction.checkChapterLastread(chapter(3)));

        DBAction.setChapterStatus(chapter(0), DBAction.STATUS_DOWNLOADING);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_pauseall));
        assertEquals(DBAction.STATUS_PAUSED, DBAction.getChapterStatus(chapter(0)));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_deleteall));
        settle();
        // Delete-all asks first. The dialog fragment tagged "dialog" lives on the platform
        // fragment manager, not the support one, and nothing is deleted until its positive button
        // is pressed.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        for (int i = 0; i < 4; i++) assertEquals(DBAction.STATUS_INTERNET, DBAction.getChapterStatus(chapter(i)));
        assertFalse(DownloadFile.getMangaDir(MOON).exists());
    }

    @Test
    public void loadingTabPausesAndResumesOnTapAndDeletesSelected() {
        favouriteMoonGarden();
        // These two hand-set statuses make up the whole queue: chapter(3), "1", is paused and
        // chapter(1), "2.5", is downloading.
        DBAction.setChapterStatus(chapter(3), DBAction.STATUS_PAUSED);
        DBAction.setChapterStatus(chapter(1), DBAction.STATUS_DOWNLOADING);
        MainTabsActivity activity = launch(MainTabsActivity.class, new Intent());
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("loading");
        settle();
        Fragment loading = activity.getSupportFragmentManager().findFragmentByTag("loading");
        ListView list = ((ListFragment) loading).getListView();
        // Queue order: "1" was never stamped (0 to 2), "2.5" was stamped going from 0 to 1.
        assertEquals(List.of("1", "2.5"), BrowseTest.names(list.getAdapter()));

        // Tapping row 1, "2.5", while it downloads pauses it at once. Tapping row 0, "1", while
        // paused resumes it, and after settle() it finishes and drops out of the list.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(DBAction.STATUS_PAUSED, DBAction.getChapterStatus(chapter(1)));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        settle();
        assertEquals(DBAction.STATUS_DOWNLOAD, DBAction.getChapterStatus(chapter(3)));
        assertEquals(List.of("2.5"), BrowseTest.names(list.getAdapter()));

        // Deleting the only queued row resets the chapter to STATUS_INTERNET and leaves the
        // adapter empty.
        selectAndPress(list, R.id.menu_manga_action_delete, 0);
        settle();
        assertEquals(DBAction.STATUS_INTERNET, DBAction.getChapterStatus(chapter(1)));
        assertEquals(0, list.getAdapter().getCount());
    }
}
