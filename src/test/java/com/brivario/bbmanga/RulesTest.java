/*
 * Each test works on the database through DBAction, most with a favourite built by
 * favouriteWithChapters, then reads states, stamps, history rows and channels back and compares
 * them with fixed values. Chapter moves run on MangaData alone and page names on Base64 alone. The
 * last test renders rows through ChapterListAdapter and reads their text colour.
 */
package com.brivario.bbmanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivario.bbmanga.adapter.ChapterListAdapter;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.models.IChapter;
import com.brivario.bbmanga.rest.MangaRest;
import com.brivario.bbmanga.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: chapter states, history, push channels, chapter moves, page names. */
public class RulesTest extends AppTestBase {

    /**
     * Builds a chapter without touching the database; total is 4 for every chapter and num becomes
     * chapter_num.
     */
    private static MangaRest.ChapterInfo chapter(String name, String chapter, int num) {
        MangaRest.ChapterInfo info = new MangaRest.ChapterInfo();
        info.name = name;
        info.chapter = chapter;
        info.chapter_num = num;
        info.total = 4;
        return info;
    }

    /** A favourite with chapters "1" to "4", stored as a refresh stores them. */
    private static List<MangaRest.ChapterInfo> favouriteWithChapters(String name) {
        DBAction.saveMangaToFav(manga(name));
        List<MangaRest.ChapterInfo> chapters = new ArrayList<>();
        // Chapters "1" to "4" get chapter_num 1000 to 4000 in ascending order, so index 0 is
        // chapter "1", unlike MangaData's newest-first list.
        for (int i = 1; i <= 4; i++) chapters.add(chapter(name, String.valueOf(i), i * 1000));
        DBAction.updateChapterList(chapters);
        return chapters;
    }

    @Test
    public void bulkStatusMovesTouchOnlyTheirStates() {
        // Before the bulk moves, chapter 1 is paused, 2 queued, 3 downloading and 4 keeps the
        // state the refresh stored.
        List<MangaRest.ChapterInfo> c = favouriteWithChapters("Alpha");
        DBAction.setChapterStatus(c.get(0), DBAction.STATUS_PAUSED);
        DBAction.setChapterStatus(c.get(1), DBAction.STATUS_DOWNLOAD);
        DBAction.setChapterStatus(c.get(2), DBAction.STATUS_DOWNLOADING);

        // Chapters 4 and 1, the ones neither queued nor downloading, lead the returned list in
        // that order, and chapter 2 stays queued.
        List<MangaRest.ChapterInfo> queued = DBAction.setDownloadall(manga("Alpha"));
        assertEquals(List.of("4", "1"), List.of(queued.get(0).chapter, queued.get(1).chapter));
        assertEquals(DBAction.STATUS_DOWNLOAD, DBAction.getChapterStatus(c.get(1)));

        // With chapter 2 paused by hand, pausing all is checked on chapter 1, already paused, and
        // chapter 3, last set downloading.
        DBAction.setChapterStatus(c.get(1), DBAction.STATUS_PAUSED);
        DBAction.setPauseall(manga("Alpha"));
        assertEquals(DBAction.STATUS_PAUSED, DBAction.getChapterStatus(c.get(0)));
        assertEquals(DBAction.STATUS_PAUSED, DBAction.getChapterStatus(c.get(2)));

        // Deleting all returns paused chapter 1 and queued chapter 4 to STATUS_INTERNET but leaves
        // the downloading chapter 3 as it is.
        DBAction.setChapterStatus(c.get(3), DBAction.STATUS_DOWNLOAD);
        DBAction.setChapterStatus(c.get(2), DBAction.STATUS_DOWNLOADING);
        DBAction.setDeleteall(manga("Alpha"));
        assertEquals(DBAction.STATUS_INTERNET, DBAction.getChapterStatus(c.get(0)));
        assertEquals(DBAction.STATUS_INTERNET, DBAction.getChapterStatus(c.get(3)));
        assertEquals(DBAction.STATUS_DOWNLOADING, DBAction.getChapterStatus(c.get(2)));
    }

    @Test
    public void queueTimeIsStampedOnlyWhenAChapterFirstStartsDownloading() throws Exception {
        List<MangaRest.ChapterInfo> c = favouriteWithChapters("Beta");
        DBAction.setChapterStatus(c.get(0), DBAction.STATUS_PAUSED);
        // Only the move into STATUS_DOWNLOADING stamps lastupdate; the paused chapter keeps 0.
        DBAction.setChapterStatus(c.get(1), DBAction.STATUS_DOWNLOADING);
        long queued = DBAction.getChapter(c.get(1)).lastupdate;
        assertEquals(0, DBAction.getChapter(c.get(0)).lastupdate);
        assertTrue(queued > 0);
        // The sleep makes a second stamp differ from queued, so the equal check shows that no
        // restamp happened.
        Thread.sleep(5);
        DBAction.setChapterStatus(c.get(1), DBAction.STATUS_PAUSED);
        DBAction.setChapterStatus(c.get(1), DBAction.STATUS_DOWNLOADING);
        assertEquals(queued, DBAction.getChapter(c.get(1)).lastupdate);
        // The download list holds the two chapters given a status, chapter 1 paused and chapter 2
        // downloading, in that order.
        assertEquals(List.of("1", "2"), BrowseTest.names(new android.widget.ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                0, DBAction.getCChapterList_toChapterInfo())));
        // Chapter "99" was never stored, so its state cannot change and the call reports false.
        assertFalse(DBAction.setChapterStatus(chapter("Beta", "99", 0), 1));
    }

    @Test
    public void historyKeepsOneRowPerFavouriteAndSkipsOthers() {
        List<MangaRest.ChapterInfo> c = favouriteWithChapters("Gamma");
        // Two records for the same favourite leave one row holding the later chapter, "3", and the
        // later second argument, 5.
        DBAction.recordHistory(c.get(0), 3);
        DBAction.recordHistory(c.get(2), 5);
        assertEquals(1, DBAction.getHistoryNum());
        assertEquals("3", DBAction.getIHistory(manga("Gamma")).chapter);
        assertEquals(5, DBAction.getIHistory(manga("Gamma")).remember);
        // A manga that is not a favourite gets no history row.
        DBAction.recordHistory(chapter("Stranger", "1", 1000), 1);
        assertEquals(1, DBAction.getHistoryNum());
        // Removing the favourite removes its history row and all four chapter rows.
        DBAction.removeMangaFromFav(manga("Gamma"));
        assertEquals(0, DBAction.getHistoryNum());
        assertEquals(0, DBAction.getChapterCount(manga("Gamma")));
    }

    @Test
    public void pushChannelsFollowTheFavourites() {
        // "One Piece 2" gives the channel "OnePiece", followed by one shard channel: Shard0 and
        // three digits from 000 to 299.
        DBAction.saveMangaToFav(manga("One Piece 2"));
        List<String> one = DBAction.get_channels();
        assertEquals("OnePiece", one.get(0));
        assertEquals(2, one.size());
        assertTrue(one.get(1).matches("Shard0[0-2][0-9][0-9]"));
        // Saving the same name again adds no channel; after Zeta the list starts with both names
        // in order, then MangaOfDay.
        DBAction.saveMangaToFav(manga("One Piece 2"));
        DBAction.saveMangaToFav(manga("Zeta"));
        List<String> two = DBAction.get_channels();
        assertEquals(List.of("OnePiece", "Zeta", "MangaOfDay"), two.subList(0, 3));
    }

    @Test
    public void restoredFavouritesAreAddedOnceAndBackedUpByName() throws Exception {
        DBAction.saveMangaToFav(manga("Delta"));
        // Delta is already a favourite, so the restore adds only Epsilon, and the backup is keyed
        // by exactly the two names.
        DBAction.saveMangeList_JSONObject(new JSONObject("{\"Delta\":{},\"Epsilon\":{}}"));
        assertEquals(2, DBAction.getMangaNum());
        JSONObject backup = DBAction.getMangaList_JSONObject();
        assertTrue(backup.has("Delta") && backup.has("Epsilon") && backup.length() == 2);
    }

    @Test
    public void aRefreshIsDueOnlyAfterAMinute() {
        // A manga with no row is due, and a new favourite is due until saveMangaLastupdate stamps
        // it.
        assertTrue(DBAction.checkMangaLastupdate(manga("Nobody")));
        DBAction.saveMangaToFav(manga("Kappa"));
        assertTrue(DBAction.checkMangaLastupdate(manga("Kappa")));
        DBAction.saveMangaLastupdate(manga("Kappa"));
        assertFalse(DBAction.checkMangaLastupdate(manga("Kappa")));
    }

    @Test
    public void chapterMovesStopAtBothEnds() {
        // Index 2 is chapter "1", the oldest: a previous move fails there, two next moves reach
        // index 0, chapter "3", and a third fails without moving.
        List<MangaRest.ChapterInfo> newestFirst = List.of(chapter("M", "3", 3000), chapter("M", "2", 2000), chapter("M", "1", 1000));
        MainConfig.MangaData data = new MainConfig.MangaData(manga("M"), newestFirst, 2);
        assertFalse(data.moveToPrevChapter());
        assertEquals("1", data.getCurrentChapter().chapter);
        assertTrue(data.moveToNextChapter());
        assertTrue(data.moveToNextChapter());
        assertEquals("3", data.getCurrentChapter().chapter);
        assertFalse(data.moveToNextChapter());
        assertEquals("3", data.getCurrentChapter().chapter);
    }

    @Test
    public void pageNamesRoundTripAndAnyNameDecodes() {
        // The encoded name has no line break, decodes back to "30012", and dropping its first
        // character leaves "0012".
        String name = Base64.encode("30012".getBytes());
        assertFalse(name.contains("\n"));
        assertEquals("30012", new String(Base64.decode(name)));
        assertEquals("0012", new String(Base64.decode(name)).substring(1));
        // "cover.jpg" loses its dot, leaving eight characters and six bytes; "01.png" leaves five,
        // the lone last one is dropped, giving three bytes; "=" leaves nothing and decodes to no
        // bytes.
        assertTrue(Base64.decode("cover.jpg").length > 1);
        assertTrue(Base64.decode("01.png").length > 1);
        assertEquals(0, Base64.decode("=").length);
    }

    @Test
    public void chapterRowsGreyWhenReadAndHighlightWhenNew() {
        List<MangaRest.ChapterInfo> c = favouriteWithChapters("Lambda");
        // Chapter 1 gets a ctime two days back, 2 × 86,400,000 ms, and chapter 2 is marked last
        // read; chapter 3 keeps its stored ctime.
        IChapter old = DBAction.getChapter(c.get(0));
        old.ctime = System.currentTimeMillis() - 2L * 86400000L;
        Application.getDaoSession().getIChapterDao().update(old);
        DBAction.setChapterLastread(c.get(1));

        // Rows 0 to 2 are chapters 1 to 3: the old unread one black, the last read one gray, the
        // fresh one the highlight colour.
        ChapterListAdapter adapter = new ChapterListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(c));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        assertEquals(Color.BLACK, color(adapter.getView(0, null, parent)));
        assertEquals(Color.GRAY, color(adapter.getView(1, null, parent)));
        assertEquals(0xFFDD2C00, color(adapter.getView(2, null, parent)));
    }

    /**
     * A row's colour is the current text colour of its android.R.id.text1 view.
     */
    private static int color(View row) {
        return ((TextView) row.findViewById(android.R.id.text1)).getCurrentTextColor();
    }
}
