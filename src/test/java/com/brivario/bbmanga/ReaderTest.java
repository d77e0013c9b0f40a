/*
 * Covers the three page viewers: the chapter reader opened from the chapter list, the
 * single-chapter viewer, and the folder browser. pages() reads the private images array of a
 * viewer's ViewPager adapter, so the checks see the exact URLs or file paths the viewer was given.
 * Downloaded and folder page files have Base64 names, and the decoded text minus its first
 * character is the page number. The remember checks rely on a viewer's destruction writing its
 * current pager item to history.
 */
package com.brivario.bbmanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.brivario.bbmanga.activity.KanTuActivity;
import com.brivario.bbmanga.activity.MainTabsActivity;
import com.brivario.bbmanga.activity.TuPiao2Activity;
import com.brivario.bbmanga.activity.TuPiaoActivity;
import com.brivario.bbmanga.activity.ZhangJieActivity;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.rest.MangaRest;
import com.brivario.bbmanga.util.Base64;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

public class ReaderTest extends AppTestBase {

    static List<String> pages(Activity reader) {
        ViewPager pager = reader.findViewById(R.id.pager);
        // images is a String[] field on the adapter, so a tested viewer must use an adapter with
        // that field.
        return Arrays.asList((String[]) ReflectionHelpers.getField(pager.getAdapter(), "images"));
    }

    /** Opens the reader the way the chapter list does, at the given row (1 is the newest chapter). */
    private KanTuActivity readFromList(ZhangJieActivity manga, int row) {
        ListView list = ((android.support.v4.app.ListFragment) manga.getSupportFragmentManager()
                .findFragmentById(R.id.listactivity_chapter_fl)).getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The click only records a started intent. Launching that intent gives the reader the same
        // extras the list sent.
        return launch(KanTuActivity.class, shadowOf(manga).getNextStartedActivity());
    }

    @Test
    public void readerPagesOnlineMovesChaptersAndTurnsPagesWithVolumeKeys() {
        KanTuActivity reader = readFromList(FavoriteTest.openManga(this, "Moon Garden"), 1);
        assertEquals(3, pages(reader).size());
        // Row 1 is chapter "3", whose 3 pages are online URLs with the space in the name encoded
        // as %20.
        assertTrue(pages(reader).get(0).endsWith("/_p/Moon%20Garden/3/1"));
        assertTrue(pages(reader).get(2).endsWith("/_p/Moon%20Garden/3/3"));

        // Next-image leaves the newest chapter "3" loaded. Previous-image moves to "2.5", which
        // has 2 pages.
        reader.findViewById(R.id.photopager_bottombar_nextimage).performClick();
        settle();
        assertTrue(pages(reader).get(0).endsWith("/3/1"));
        reader.findViewById(R.id.photopager_bottombar_previmage).performClick();
        settle();
        assertEquals(2, pages(reader).size());
        assertTrue(pages(reader).get(0).endsWith("/2.5/1"));

        ViewPager pager = reader.findViewById(R.id.pager);
        // Volume up moves from page 0 to page 1, and volume down moves back.
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, pager.getCurrentItem());
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, pager.getCurrentItem());

        // The lock item toggles between NOSENSOR and UNSPECIFIED.
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_pager_action_lock));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, reader.getRequestedOrientation());
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_pager_action_lock));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, reader.getRequestedOrientation());
    }

    @Test
    public void readerRemembersThePageAndReadsDownloadedPagesInOrder() {
        ZhangJieActivity manga = FavoriteTest.openManga(this, "Paper Crane Knight");
        manga.findViewById(R.id.chapterlist_bottombar_favorite).performClick();
        settle();
        // Downloading everything first makes the reader load pages from files instead of the
        // network.
        manga.onOptionsItemSelected(new RoboMenuItem(R.id.action_downloadall));
        settle();

        KanTuActivity reader = readFromList(manga, 2);
        List<String> files = pages(reader);
        assertEquals(3, files.size());
        for (int i = 0; i < files.size(); i++) {
            String name = files.get(i).substring(files.get(i).lastIndexOf('/') + 1);
            // Each file is checked in position: decoded and stripped of its first character, page
            // i reads "0001", "0002", "0003".
            assertEquals("000" + (i + 1), new String(Base64.decode(name)).substring(1));
        }
        ((ViewPager) reader.findViewById(R.id.pager)).setCurrentItem(2);
        // Destroying the reader while it sits on item 2 records 2 as remember, and reopening the
        // same chapter restores that item.
        destroyLast(KanTuActivity.class);
        settle();
        assertEquals(2, DBAction.getIHistory(manga("Paper Crane Knight")).remember);

        KanTuActivity again = readFromList(manga, 2);
        assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());

        // Index 1 of the newest-first list, given straight to the single-chapter viewer, which
        // also records its pager item on destruction.
        TuPiaoActivity viewer = launch(TuPiaoActivity.class, new Intent(RuntimeEnvironment.getApplication(), TuPiaoActivity.class)
                .putExtra("item_id", DBAction.getChapterList_toChapterInfo(manga("Paper Crane Knight")).get(1)));
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        destroyLast(TuPiaoActivity.class);
        assertEquals(1, DBAction.getIHistory(manga("Paper Crane Knight")).remember);
    }

    @Test
    public void openFolderShowsItsImagesInPageOrder() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked");
        folder.mkdirs();
        // Dropping the first character leaves 0003, 0001 and 0002, so page order (90001, 50002,
        // 10003) is the reverse of raw name order.
        for (String name : new String[]{"10003", "90001", "50002"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, Base64.encode(name.getBytes())))) {
                out.write(1);
            }
        }
        // The picker result points at this file, and the browser lists its whole folder, which
        // gives 4 pages.
        new File(folder, "cover.jpg").createNewFile();
        server.checkResult = 1;
        MainTabsActivity activity = launch(MainTabsActivity.class, new Intent());
        // The open tab's button starts an ACTION_GET_CONTENT pick for a result, and the test
        // answers it through the shadow.
        activity.getSupportFragmentManager().findFragmentByTag("open").getView().findViewById(R.id.open_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(folder, "cover.jpg"))));
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The folder path, not the picked file, is what the browser receives.
        assertEquals(folder.getPath(), open.getSerializableExtra("item_id"));

        TuPiao2Activity browser = launch(TuPiao2Activity.class, open);
        List<String> pages = pages(browser);
        assertEquals(4, pages.size());
        int first = pages.indexOf("file://" + new File(folder, Base64.encode("90001".getBytes())).getPath());
        int second = pages.indexOf("file://" + new File(folder, Base64.encode("50002".getBytes())).getPath());
        int third = pages.indexOf("file://" + new File(folder, Base64.encode("10003".getBytes())).getPath());
        assertTrue(first >= 0 && first < second && second < third);

        // A one-letter name beside a page name sorts by the raw names, whichever side it is on.
        Object task = ReflectionHelpers.callConstructor(Class.forName(TuPiao2Activity.class.getName() + "$GetPageListTask"),
                ReflectionHelpers.ClassParameter.from(TuPiao2Activity.class, browser));
        java.util.Comparator<File> order = ReflectionHelpers.getField(task, "filecomparator");
        File page = new File(folder, Base64.encode("90001".getBytes()));
        // Both argument orders are checked because sorting needs the comparator to give opposite
        // answers when swapped.
        assertTrue(order.compare(page, new File(folder, "a")) < 0 && order.compare(new File(folder, "a"), page) > 0);
    }

    @Test
    public void chapterViewerSharesTheChapterLinkAndClearsTheCache() {
        // Built by hand rather than favourited, so the viewer loads the chapter's 3 pages from the
        // server.
        MangaRest.ChapterInfo chapter = new MangaRest.ChapterInfo();
        chapter.name = "Iron Harbor";
        chapter.chapter = "2";
        TuPiaoActivity viewer = launch(TuPiaoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TuPiaoActivity.class).putExtra("item_id", chapter));
        assertEquals(3, pages(viewer).size());
        // A PopupMenu supplies an empty menu to inflate into, and the method must return true for
        // the menu to show.
        assertTrue(viewer.onCreateOptionsMenu(new PopupMenu(viewer, null).getMenu()));
        // createShareIntent is reached by reflection, and its text ends with the chapter path
        // /c/Iron%20Harbor/2.
        Intent share = ReflectionHelpers.callInstanceMethod(viewer, "createShareIntent");
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/c/Iron%20Harbor/2"));

        // A 1×1 bitmap is put in the image loader's memory cache so the clear-cache item has
        // something to empty.
        ImageLoader.getInstance().getMemoryCache().put("page", android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.RGB_565));
        assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(R.id.menu_pager_clear_cache)));
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
    }
}
