/*
 * Converts between the local manga and chapter models and two serializable transfer classes that
 * carry only the fields exchanged remotely. Each conversion copies fields one by one. The to-local
 * direction also sets every field the transfer class lacks to a fixed starting value, so a round
 * trip resets those fields instead of keeping them.
 */
package com.brivario.bbmanga.rest;

import com.brivario.bbmanga.models.IChapter;
import com.brivario.bbmanga.models.IManga;

import java.io.Serializable;

/**
 * 将所有的交互结构包含
 */
public class MangaRest {
    /*-------------------传输的结构-----------------*/
    /**
     * 数据的远程传输模式
     */
    static public class MangaInfo implements Serializable {
        public String name;
        public String detail;
        public String photo;
        public int total;
        public int chapter_max;
        public int click;
    }
    /**
     * 将IManga转换为远程模型
     */
    static public MangaInfo IMangaToMangaInfo(IManga iManga) {
        // A null argument throws NullPointerException at the first field read, and the string
        // fields share references with the source.
        MangaInfo mangaInfo = new MangaInfo();
        mangaInfo.name      = iManga.name;
        mangaInfo.detail    = iManga.detail;
        mangaInfo.photo     = iManga.photo;
        mangaInfo.total     = iManga.total;
        mangaInfo.chapter_max   = iManga.chapter_max;
        mangaInfo.click     = iManga.click;
        return mangaInfo;
    }
    static public IManga MangaInfoToImanga(MangaInfo mangaInfo) {
        IManga iManga = new IManga();
        iManga.name = mangaInfo.name;
        iManga.detail = mangaInfo.detail;
        iManga.photo = mangaInfo.photo;
        iManga.total = mangaInfo.total;
        iManga.chapter_max = mangaInfo.chapter_max;
        iManga.click = mangaInfo.click;
        // MangaInfo carries no lastupdate, remember or type, so every converted manga gets
        // lastupdate 0, remember 0 and type 1.
        iManga.lastupdate = 0;
        iManga.remember = 0;
        iManga.type = 1;
        return iManga;
    }

    /**
     * 章节的远程传输模式
     */
    static public class ChapterInfo implements Serializable {
        public String name;
        public String chapter;
        public int chapter_num;
        public int total;
        public int click;
    }
    /**
     * Only the five shared fields are copied, and local-only chapter fields such as picnum are
     * dropped.
     */
    static public ChapterInfo IChapterToChapterInfo(IChapter iChapter) {
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.name = iChapter.name;
        chapterInfo.chapter = iChapter.chapter;
        chapterInfo.chapter_num = iChapter.chapter_num;
        chapterInfo.total = iChapter.total;
        chapterInfo.click = iChapter.click;
        return chapterInfo;
    }
    static public IChapter ChapterInfoToIChapter(ChapterInfo chapterInfo) {
        IChapter iChapter = new IChapter();
        iChapter.name = chapterInfo.name;
        iChapter.chapter = chapterInfo.chapter;
        iChapter.chapter_num = chapterInfo.chapter_num;
        iChapter.total = chapterInfo.total;
        iChapter.click = chapterInfo.click;

        iChapter.picnum = 0;
        iChapter.status = 0;
        // ctime is the conversion time in epoch milliseconds, so converting the same ChapterInfo
        // twice can give different ctime values.
        iChapter.ctime = System.currentTimeMillis();
        iChapter.lastupdate = 0;
        iChapter.lastread = 0;
        iChapter.remember = 0;
        return iChapter;
    }
}
