/*
 * Static helpers over the application's greenDAO session that keep three tables in step: favourite
 * manga (IManga), their chapters with a download status (IChapter), and one reading-history row
 * per manga (IHistory). Every row is tied to its manga by the name string, and chapters are
 * further keyed by the chapter field. Most methods take MangaRest.MangaInfo or ChapterInfo values
 * and convert rows back through MangaRest. Adding or removing a favourite also rewrites the Parse
 * installation's "channels" list from the current favourites. Chapter rows move between the status
 * constants below through the single-chapter and bulk setters.
 */
package com.brivario.bbmanga.db;

import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.models.IChapter;
import com.brivario.bbmanga.models.IChapterDao;
import com.brivario.bbmanga.models.IHistory;
import com.brivario.bbmanga.models.IHistoryDao;
import com.brivario.bbmanga.models.IManga;
import com.brivario.bbmanga.models.IMangaDao;
import com.brivario.bbmanga.rest.MangaRest;
import com.parse.ParseInstallation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  關於操作資料庫的Action
 */

public class DBAction {
    /**
     * Values stored in IChapter's status column: INTERNET means remote only, and setDownloadall
     * moves INTERNET or PAUSED to DOWNLOADING, setPauseall moves DOWNLOADING to PAUSED,
     * setDeleteall moves DOWNLOAD or PAUSED back to INTERNET; getChapterStatus uses -1, outside
     * this range, for a missing row.
     */
    public static final int STATUS_INTERNET = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_DOWNLOAD = 3;

    /**
     * IManga, MangaInfo, JSONObject
     */
    public static List<IManga> getMangaList() { return Application.getDaoSession().getIMangaDao().queryBuilder().list(); }

    /**
     * Converts each favourite row in query order through MangaRest.IMangaToMangaInfo; the result
     * list is presized to the row count.
     */
    public static List<MangaRest.MangaInfo> getMangaList_toMangaInfo() {
        List<IManga> iMangas = getMangaList();
        List<MangaRest.MangaInfo> retMangaList = new ArrayList<>(iMangas.size());

        for (IManga manga : iMangas) {
            retMangaList.add(MangaRest.IMangaToMangaInfo(manga));
        }

        return retMangaList;
    }

    /**
     * Builds an object keyed by manga name with an empty object as each value, e.g. two favourites
     * give {"A":{},"B":{}}; rows with equal names collapse into one key because put overwrites,
     * and a JSONException makes the whole result null.
     */
    public static JSONObject getMangaList_JSONObject() {
        List<IManga> mangaList = getMangaList();
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject();
            for (IManga manga : mangaList) {
                MangaRest.MangaInfo mangaInfo = MangaRest.IMangaToMangaInfo(manga);
                jsonObject.put(mangaInfo.name, new JSONObject());
            }
        } catch (JSONException e) {
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Reads back the shape made by getMangaList_JSONObject: only the keys matter and values are
     * ignored. Each unknown name is inserted with empty detail and photo and zero counts, while
     * names already stored keep their data; every insert goes through saveMangaToFav, so the Parse
     * channels are saved once per new key.
     */
    public static void saveMangeList_JSONObject(JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keys();
        while(keys.hasNext()) {
            String key = keys.next();

            MangaRest.MangaInfo mangaInfo = new MangaRest.MangaInfo();
            mangaInfo.name = key;
            mangaInfo.detail = "";
            mangaInfo.photo = "";
            mangaInfo.total = 0;
            mangaInfo.chapter_max = 0;
            mangaInfo.click = 0;

            if (!checkMangaInFav(mangaInfo)) { saveMangaToFav(mangaInfo); }
        }
    }

    public static List<String> get_channels() {
        /* 創建channels */
        List<String> channels = new ArrayList<>();
        List<IManga> iMangas = getMangaList();

        for (IManga manga : iMangas) {
            // Strips everything but ASCII letters, e.g. "One Piece 2" becomes "OnePiece"; two
            // names that differ only in other characters yield the same channel.
            channels.add(manga.getName().replaceAll("[^A-Za-z]+", ""));
        }

        // "MangaOfDay" is subscribed only once at least two favourites exist.
        if (iMangas.size() >= 2)
            channels.add("MangaOfDay");

        Random random = new Random();
        // nextInt(256) gives 0 to 255, and the "0000" pattern pads it to four digits, e.g. 7
        // becomes "Shard0007"; a new random shard is drawn on every call, so each channel save may
        // move the device to another shard.
        int i = random.nextInt(256);
        DecimalFormat df = new DecimalFormat("0000");
        channels.add("Shard" + df.format(i));

        return channels;
    }

    /**
     * Null input or no match gives null; names are not checked for uniqueness here, so the first
     * matching row wins.
     */
    public static IManga getIMangaByName(String mangaName) {
        if (mangaName == null) { return null; }

        List<IManga> list = Application.getDaoSession().getIMangaDao().queryBuilder().where(IMangaDao.Properties.Name.eq(mangaName)).list();
        if (list.size() > 0) { return list.get(0); }
        else { return null; }
    }

    /**
     * Same lookup as getIMangaByName, returned as MangaInfo instead of the entity.
     */
    public static MangaRest.MangaInfo getMangaInfoByName(String mangaName) {
        if (mangaName == null) { return null; }

        List<IManga> list = Application.getDaoSession().getIMangaDao().queryBuilder().where(IMangaDao.Properties.Name.eq(mangaName)).list();
        if (list.size() > 0) { return MangaRest.IMangaToMangaInfo(list.get(0)); }
        else { return null; }
    }

    /**
     * Counts by loading every favourite row into memory.
     */
    public static int getMangaNum() {
        List<IManga> iMangas = Application.getDaoSession().getIMangaDao().queryBuilder().list();
        return iMangas.size();
    }

    /**
     * The other overloads reduce to this name check, which in turn relies on getIMangaByName
     * finding a row.
     */
    public static Boolean checkMangaInFav(String name){
        if (name == null) { return false; }

        if (getIMangaByName(name) != null) { return true; }
        else { return false; }
    }

    public static Boolean checkMangaInFav(MangaRest.MangaInfo mangaInfo) {
        if (mangaInfo == null) { return false; }
        return checkMangaInFav(mangaInfo.name);
    }

    /**
     * A ChapterInfo carries its manga's name in its name field, so this tests whether the
     * chapter's manga is a favourite.
     */
    public static Boolean checkMangaInFav(MangaRest.ChapterInfo chapterInfo){
        if (chapterInfo == null) { return false; }
        return checkMangaInFav(chapterInfo.name);
    }

    public static void saveMangaToFav(final MangaRest.MangaInfo mInfo) {
        if (mInfo == null) { return;}

        // Insert happens only for a new name, but the channel update below runs on every call,
        // even when the manga was already stored.
        if (!checkMangaInFav(mInfo)) {
            Application.getDaoSession().getIMangaDao().insert(MangaRest.MangaInfoToImanga(mInfo));
        }

		/* 更新channels */
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("channels", get_channels());
        // The save is asynchronous, so a caller returns before the installation reaches the
        // server.
        installation.saveInBackground();

    }

    public static void removeMangaFromFav(final MangaRest.MangaInfo mInfo) {
        if (mInfo == null) { return;}

        try {
            // The manga row, its chapters and its history are deleted in one transaction, so a
            // failure rolls all three back; the exception is swallowed and the caller gets no
            // signal.
            Application.getDaoSession().callInTx(new Callable<Boolean>() {
                public Boolean call() {
                    // Deleting without detaching leaves any entities already loaded in the
                    // session's cache in place.
                    Application.getDaoSession().getIMangaDao().queryBuilder().where(IMangaDao.Properties.Name.eq(mInfo.name)).buildDelete().executeDeleteWithoutDetachingEntities();
                    Application.getDaoSession().getIChapterDao().queryBuilder().where(IChapterDao.Properties.Name.eq(mInfo.name)).buildDelete().executeDeleteWithoutDetachingEntities();
                    Application.getDaoSession().getIHistoryDao().queryBuilder().where(IHistoryDao.Properties.Name.eq(mInfo.name)).buildDelete().executeDeleteWithoutDetachingEntities();
                    return true;
                }});
        } catch (Exception e) {
        }

		/* 更新channels */
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("channels", get_channels());
        installation.saveInBackground();
    }

    /**
     * True means the manga needs a refresh: it is not a favourite, or its lastupdate is over 60 s
     * old, or lies in the future after a clock change.
     */
    public static Boolean checkMangaLastupdate(MangaRest.MangaInfo mInfo) {
        if (mInfo == null) { return false; }

        boolean bRet = false;
        if (checkMangaInFav(mInfo)) {
            IManga iManga = getIMangaByName(mInfo.name);
            // With now = 1,000,000 ms, a lastupdate of 930,000 is below 940,000 and triggers a
            // refresh, while 950,000 does not.
            if (iManga.getLastupdate() < (System.currentTimeMillis() - 60000) ||
                    iManga.getLastupdate() > System.currentTimeMillis()) {
                bRet = true;
            }
        } else {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Stamps the current time on a favourite, restarting the 60 s window tested by
     * checkMangaLastupdate; non-favourites are ignored.
     */
    public static void saveMangaLastupdate(MangaRest.MangaInfo mInfo) {
        if (mInfo == null) { return; }

        if (checkMangaInFav(mInfo)) {
            IMangaDao dao = Application.getDaoSession().getIMangaDao();
            IManga iManga = getIMangaByName(mInfo.name);
            iManga.setLastupdate(System.currentTimeMillis());
            dao.update(iManga);
        }
    }

    /**
     * Null input and non-favourites both give 0, so 0 cannot tell "never updated" from "not
     * stored".
     */
    public static long getMangaLastupdate(MangaRest.MangaInfo mInfo) {
        if (mInfo == null) { return 0; }

        if (checkMangaInFav(mInfo)) {
            IManga iManga = getIMangaByName(mInfo.name);
            return iManga.getLastupdate();
        }
        else {
            return 0;
        }
    }

    /**
     * Counts chapters of a favourite whose ctime lies within the last 24 hours; 1000*60*60*24 is
     * 86,400,000 ms, which still fits in an int, and ge makes the boundary inclusive.
     */
    public static int getMangaNewChapterNum(MangaRest.MangaInfo mInfo) {
        if (mInfo == null) { return 0; }

        int newC = 0;

        if (checkMangaInFav(mInfo)) {
            QueryBuilder<IChapter> qb = Application.getDaoSession().getIChapterDao().queryBuilder();
            qb.where(qb.and(IChapterDao.Properties.Name.eq(mInfo.name), IChapterDao.Properties.Ctime.ge(System.currentTimeMillis() - (1000*60*60*24) )));
            List<IChapter> listIChapter = qb.list();
            newC = listIChapter.size();
        }

        return newC;
    }

    public static IManga getManga(MangaRest.ChapterInfo cInfo) {
        if (cInfo == null) {return null; }
        return getIMangaByName(cInfo.name);
    }

    public static MangaRest.MangaInfo getManga_toMangaInfo(MangaRest.ChapterInfo cInfo) {
        if (cInfo == null) {return null; }
        return getMangaInfoByName(cInfo.name);
    }

    /**
     * Copies the remote fields onto the stored favourite and stamps lastupdate, which also
     * restarts checkMangaLastupdate's window; the name is the key and is never changed, and
     * non-favourites are skipped.
     */
    public static void updateManga(MangaRest.MangaInfo mInfo) {
        if (mInfo == null) { return; }

        if (checkMangaInFav(mInfo)) {
            IMangaDao dao = Application.getDaoSession().getIMangaDao();
            IManga iManga = getIMangaByName(mInfo.name);
            iManga.setDetail(mInfo.detail);
            iManga.setPhoto(mInfo.photo);
            iManga.setTotal(mInfo.total);
            iManga.setChapter_max(mInfo.chapter_max);
            iManga.setClick(mInfo.click);
            iManga.setLastupdate(System.currentTimeMillis());
            dao.update(iManga);
        }
    }

    /**
     * The list itself must be non-null; null elements are skipped by updateManga.
     */
    public static void updateMangaList(List<MangaRest.MangaInfo> mangaInfoList) {
        for (MangaRest.MangaInfo mangaInfo : mangaInfoList) {
            updateManga(mangaInfo);
        }
    }

    /**
     * mInfo must be non-null here, as it is dereferenced without a check; the count includes
     * chapters of every status.
     */
    public static int getChapterCount(MangaRest.MangaInfo mInfo) {
        List<IChapter> downloadIChapterList = Application.getDaoSession().getIChapterDao().queryBuilder().where(IChapterDao.Properties.Name.eq(mInfo.name)).list();
        return downloadIChapterList.size();
    }

    /**
     * Counts only chapters whose status is STATUS_DOWNLOAD, so queued and paused ones are
     * excluded.
     */
    public static int getChapterDownloadCount(MangaRest.MangaInfo mInfo) {
        List<IChapter> downloadIChapterList = Application.getDaoSession().getIChapterDao().queryBuilder().where(IChapterDao.Properties.Name.eq(mInfo.name), IChapterDao.Properties.Status.eq(DBAction.STATUS_DOWNLOAD)).list();
        return downloadIChapterList.size();
    }

    public static List<IChapter> getChapterList(MangaRest.MangaInfo mInfo) {
        // Ordered by chapter_num descending, so the newest chapter comes first.
        return Application.getDaoSession().getIChapterDao().queryBuilder().where(IChapterDao.Properties.Name.eq(mInfo.name)).orderDesc(IChapterDao.Properties.Chapter_num).list();
    }

    public static List<MangaRest.ChapterInfo> getChapterList_toChapterInfo(MangaRest.MangaInfo mInfo) {
        List<IChapter> iChapters = getChapterList(mInfo);
        List<MangaRest.ChapterInfo> retMangaList = new ArrayList<>(iChapters.size());

        for (IChapter chapter : iChapters) {
            retMangaList.add(MangaRest.IChapterToChapterInfo(chapter));
        }

        return retMangaList;
    }

    /**
     * Builds the download queue across all manga: chapters that are downloading or paused, oldest
     * lastupdate first. lastupdate is stamped only when a chapter leaves INTERNET, so pausing and
     * resuming keep a chapter's place.
     */
    public static List<IChapter> getCChapterList() {
        QueryBuilder<IChapter> qb = Application.getDaoSession().getIChapterDao().queryBuilder();
        qb.where(qb.or(IChapterDao.Properties.Status.eq(DBAction.STATUS_DOWNLOADING), IChapterDao.Properties.Status.eq(DBAction.STATUS_PAUSED)));
        return qb.orderAsc(IChapterDao.Properties.Lastupdate).list();
    }

    public static List<MangaRest.ChapterInfo> getCChapterList_toChapterInfo() {
        List<IChapter> iChapters = getCChapterList();
        List<MangaRest.ChapterInfo> retMangaList = new ArrayList<>(iChapters.size());

        for (IChapter chapter : iChapters) {
            retMangaList.add(MangaRest.IChapterToChapterInfo(chapter));
        }

        return retMangaList;
    }

    /**
     * Each chapter gets its own transaction so the existence check and the insert run together; a
     * row that already exists for the same name and chapter is left as it is, which keeps its
     * status, lastread and picnum, and a failing chapter is skipped silently while the loop goes
     * on.
     */
    public static void updateChapterList(List<MangaRest.ChapterInfo> cInfoList) {
        final IChapterDao chapterDao = Application.getDaoSession().getIChapterDao();
        for (final MangaRest.ChapterInfo cInfo : cInfoList) {
            final IChapter ic = MangaRest.ChapterInfoToIChapter(cInfo);
            try {
                Application.getDaoSession().callInTx(new Callable<Boolean>() {
                    public Boolean call() {
                        if (getChapter(cInfo) == null) {
                            chapterDao.insert(ic);
                        }
                        return true;
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * A chapter is identified by manga name plus chapter field; null input or no match gives null,
     * otherwise the first match.
     */
    public static IChapter getChapter(MangaRest.ChapterInfo cInfo) {
        if (cInfo == null) { return null; }

        List<IChapter> list = Application.getDaoSession().getIChapterDao().queryBuilder().where(IChapterDao.Properties.Name.eq(cInfo.name), IChapterDao.Properties.Chapter.eq(cInfo.chapter)).list();
        if (list.size() > 0) { return list.get(0); }
        else { return null; }
    }

    public static Boolean checkChapterStatus(MangaRest.ChapterInfo cInfo, int status) {
        if (cInfo == null) { return false; }

        IChapter iChapter = getChapter(cInfo);
        if (iChapter == null) { return false; }

        if (iChapter.getStatus() == status) { return true; }
        else { return  false; }
    }

    public static Boolean setChapterStatus(MangaRest.ChapterInfo cInfo, int status) {
        if (cInfo == null) { return false; }
        IChapter iChapter = getChapter(cInfo);
        if (iChapter == null) { return false; }

        // Only the INTERNET to DOWNLOADING step stamps lastupdate, fixing the chapter's place in
        // getCChapterList; every other status, including values outside the constants, is written
        // without touching lastupdate.
        if (iChapter.getStatus() == DBAction.STATUS_INTERNET && status == DBAction.STATUS_DOWNLOADING) {
            IChapterDao dao = Application.getDaoSession().getIChapterDao();
            iChapter.setStatus(status);
            iChapter.setLastupdate(System.currentTimeMillis());
            dao.update(iChapter);
        } else {
            IChapterDao dao = Application.getDaoSession().getIChapterDao();
            iChapter.setStatus(status);
            dao.update(iChapter);
        }

        // False comes only from null input or a missing row; any found chapter is written and
        // reports true.
        return true;
    }

    /**
     * Returns -1 for null input or an unknown chapter, otherwise the stored status.
     */
    public static int getChapterStatus(MangaRest.ChapterInfo cInfo) {
        if (cInfo == null) { return -1; }

        IChapter iChapter = getChapter(cInfo);
        if (iChapter == null) { return  -1; }

        return iChapter.getStatus();
    }

    /**
     * A chapter counts as read when lastread is above 0; setUnreadall writes 0 to clear it.
     */
    public static Boolean checkChapterLastread(MangaRest.ChapterInfo cInfo) {
        if (cInfo == null) { return false; }
        IChapter iChapter = getChapter(cInfo);
        if (iChapter == null) { return false; }

        if (iChapter.getLastread() > 0) { return true; }
        else { return  false; }
    }

    public static void setChapterLastread(MangaRest.ChapterInfo cInfo) {
        if (cInfo == null) { return; }

        IChapter iChapter = getChapter(cInfo);
        if (iChapter == null) { return; }

        IChapterDao dao = Application.getDaoSession().getIChapterDao();
        iChapter.setLastread(System.currentTimeMillis());
        dao.update(iChapter);
    }

    /**
     * True when the chapter was created in the last 24 hours; this uses a strict comparison, while
     * getMangaNewChapterNum includes the exact boundary.
     */
    public static Boolean checkChapterCtime(MangaRest.ChapterInfo cInfo) {
        if (cInfo == null) { return false; }

        IChapter iChapter = getChapter(cInfo);
        if (iChapter == null) { return false; }

        if (iChapter.getCtime() > (System.currentTimeMillis() - (1000*60*60*24)) ) { return true; }
        else { return  false; }
    }

    /**
     * 0 stands for null input or an unknown chapter.
     */
    public static long getChapterCtime(MangaRest.ChapterInfo cInfo) {
        if (cInfo == null) { return 0; }

        IChapter iChapter = getChapter(cInfo);
        if (iChapter == null) { return 0; }

        return iChapter.getCtime();
    }

    /**
     * Stores the chapter's picture count; false only when the chapter cannot be found.
     */
    public static Boolean setChapterPicnum(MangaRest.ChapterInfo cInfo, int picnum) {
        if (cInfo == null) { return false; }
        IChapter iChapter = getChapter(cInfo);
        if (iChapter == null) { return false; }

        IChapterDao dao = Application.getDaoSession().getIChapterDao();
        iChapter.setPicnum(picnum);
        dao.update(iChapter);

        return true;
    }

    /**
     * -1 stands for null input or an unknown chapter.
     */
    public static int getChapterPicnum(MangaRest.ChapterInfo cInfo) {
        if (cInfo == null) { return -1; }

        IChapter iChapter = getChapter(cInfo);
        if (iChapter == null) { return  -1; }

        return iChapter.getPicnum();
    }

    public static List<MangaRest.ChapterInfo> setDownloadall(MangaRest.MangaInfo mInfo) {
        List<MangaRest.ChapterInfo> ret = new ArrayList<>();
        IChapterDao dao = Application.getDaoSession().getIChapterDao();
        QueryBuilder<IChapter> qb = dao.queryBuilder();
        // Queues every remote-only or paused chapter of this manga, newest chapter_num first, and
        // returns them in that order for the downloader. Remote-only ones get their lastupdate
        // stamped, as in setChapterStatus.
        qb.where(IChapterDao.Properties.Name.eq(mInfo.name), qb.or(IChapterDao.Properties.Status.eq(DBAction.STATUS_INTERNET), IChapterDao.Properties.Status.eq(DBAction.STATUS_PAUSED)));
        List<IChapter> list = qb.orderDesc(IChapterDao.Properties.Chapter_num).list();
        for (IChapter iChapter : list) {
            ret.add(MangaRest.IChapterToChapterInfo(iChapter));
            if (iChapter.getStatus() == DBAction.STATUS_INTERNET) { iChapter.setLastupdate(System.currentTimeMillis()); }
            iChapter.setStatus(DBAction.STATUS_DOWNLOADING);
        }
        // All changed rows are written in one batch transaction; if nothing matched, the list and
        // the result are both empty.
        dao.updateInTx(list);

        return ret;
    }

    /**
     * Pauses only chapters currently DOWNLOADING for this manga; lastupdate is kept, so
     * setDownloadall later puts them back at their old queue position.
     */
    public static void setPauseall(MangaRest.MangaInfo mInfo) {
        IChapterDao dao = Application.getDaoSession().getIChapterDao();
        QueryBuilder<IChapter> qb = dao.queryBuilder();
        qb.where(IChapterDao.Properties.Name.eq(mInfo.name), IChapterDao.Properties.Status.eq(DBAction.STATUS_DOWNLOADING));
        List<IChapter> list = qb.list();
        for (final IChapter iChapter : list) {
            iChapter.setStatus(DBAction.STATUS_PAUSED);
        }
        dao.updateInTx(list);
    }

    /**
     * Resets downloaded and paused chapters to remote-only by changing only the status column;
     * chapters still DOWNLOADING are left alone.
     */
    public static void setDeleteall(MangaRest.MangaInfo mInfo) {
        IChapterDao dao = Application.getDaoSession().getIChapterDao();
        QueryBuilder<IChapter> qb = dao.queryBuilder();
        qb.where(IChapterDao.Properties.Name.eq(mInfo.name), qb.or(IChapterDao.Properties.Status.eq(DBAction.STATUS_DOWNLOAD), IChapterDao.Properties.Status.eq(DBAction.STATUS_PAUSED)));
        List<IChapter> list = qb.list();
        for (final IChapter iChapter : list) {
            iChapter.setStatus(DBAction.STATUS_INTERNET);
        }
        dao.updateInTx(list);
    }

    /**
     * Marks every chapter of the manga as read; each row gets its own currentTimeMillis call, so
     * stamps may differ by a few ms.
     */
    public static void setReadall(MangaRest.MangaInfo mInfo) {
        IChapterDao dao = Application.getDaoSession().getIChapterDao();
        QueryBuilder<IChapter> qb = dao.queryBuilder();
        qb.where(IChapterDao.Properties.Name.eq(mInfo.name));
        List<IChapter> list = qb.list();
        for (final IChapter iChapter : list) {
            iChapter.setLastread(System.currentTimeMillis());
        }
        dao.updateInTx(list);
    }

    /**
     * Writing 0 makes checkChapterLastread report false for every chapter of the manga.
     */
    public static void setUnreadall(MangaRest.MangaInfo mInfo) {
        IChapterDao dao = Application.getDaoSession().getIChapterDao();
        QueryBuilder<IChapter> qb = dao.queryBuilder();
        qb.where(IChapterDao.Properties.Name.eq(mInfo.name));
        List<IChapter> list = qb.list();
        for (final IChapter iChapter : list) {
            iChapter.setLastread(0);
        }
        dao.updateInTx(list);
    }

    /**
     * Counts by loading every history row.
     */
    public static int getHistoryNum() {
        List<IHistory> iHistories = Application.getDaoSession().getIHistoryDao().queryBuilder().list();
        return iHistories.size();
    }

    /**
     * A null mangaInfo throws inside the callable, and that exception is caught below, so the call
     * then does nothing.
     */
    public static void clearHistory(final MangaRest.MangaInfo mangaInfo) {
        try {
            Application.getDaoSession().callInTx(new Callable<Boolean>() {
                public Boolean call() {
                    Application.getDaoSession().getIHistoryDao().queryBuilder().where(IHistoryDao.Properties.Name.eq(mangaInfo.name)).buildDelete().executeDeleteWithoutDetachingEntities();
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    public static void clearHistoryAll() {
        try {
            Application.getDaoSession().callInTx(new Callable<Boolean>() {
                public Boolean call() {
                    // A delete with no where clause removes every history row in one transaction.
                    Application.getDaoSession().getIHistoryDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * History is kept only for favourite manga; a null cInfo yields a null MangaInfo, which fails
     * the favourite check, so nothing is written.
     */
    public static void recordHistory(final MangaRest.ChapterInfo cInfo, int resumePic) {
        if (checkMangaInFav(getManga_toMangaInfo(cInfo))) {
            IHistoryDao dao = Application.getDaoSession().getIHistoryDao();
            // At most one history row per manga is maintained: the first match is overwritten with
            // the new chapter, else a row is inserted.
            List<IHistory> list = dao.queryBuilder().where(IHistoryDao.Properties.Name.eq(cInfo.name)).list();
            if (list.size() > 0) {
                // 已經存在History
                IHistory ih = list.get(0);
                ih.setChapter(cInfo.chapter);
                ih.setChapter_num(cInfo.chapter_num);
                // ctime is the read time that getIHistoryAll sorts on, and remember holds the
                // picture index to resume from.
                ih.setCtime(System.currentTimeMillis());
                ih.setRemember(resumePic);
                dao.update(ih);
            } else {
                IHistory ih = new IHistory();
                ih.setName(cInfo.name);
                ih.setChapter(cInfo.chapter);
                ih.setChapter_num(cInfo.chapter_num);
                ih.setCtime(System.currentTimeMillis());
                ih.setRemember(resumePic);
                dao.insert(ih);
            }
        }
    }

    /**
     * Returns the manga's history row, the first if several match, or null.
     */
    public static IHistory getIHistory(MangaRest.MangaInfo mInfo) {
        if (mInfo == null) { return null; }

        List<IHistory> list = Application.getDaoSession().getIHistoryDao().queryBuilder().where(IHistoryDao.Properties.Name.eq(mInfo.name)).list();

        for (IHistory iHistory : list) {
        }

        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public static IHistory getIHistory(MangaRest.ChapterInfo cInfo) {
        if (cInfo == null) { return null; }

        // Matches name and chapter, so with one history row per manga this returns a row only when
        // the last-read chapter is exactly this one.
        List<IHistory> list = Application.getDaoSession().getIHistoryDao().queryBuilder().where(IHistoryDao.Properties.Name.eq(cInfo.name), IHistoryDao.Properties.Chapter.eq(cInfo.chapter)).list();

        for (IHistory iHistory : list) {
        }

        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public static List<IHistory> getIHistoryAll() {
        // Ordered by ctime descending, so the most recently read manga comes first.
        List<IHistory> list = Application.getDaoSession().getIHistoryDao().queryBuilder().orderDesc(IHistoryDao.Properties.Ctime).list();
        return list;
    }

    /**
     * Keeps history order but drops entries whose name no longer matches a favourite.
     */
    public static List<MangaRest.MangaInfo> getIHistory_toMangaInfo() {
        List<IHistory> iHistories = getIHistoryAll();
        List<MangaRest.MangaInfo> retMangaList = new ArrayList<>(iHistories.size());

        for (IHistory history : iHistories) {
            MangaRest.MangaInfo mangaInfo = getMangaInfoByName(history.getName());
            if (mangaInfo != null) {
                retMangaList.add(mangaInfo);
            }
        }

        return retMangaList;
    }

}
