/*
 * Tags a UI update with one of the five STATUS_ codes and, for some codes, a manga or chapter
 * payload that subscribers read through the getters.
 */
package com.brivario.bbmanga.event;

import com.brivario.bbmanga.rest.MangaRest.ChapterInfo;
import com.brivario.bbmanga.rest.MangaRest.MangaInfo;

public class UIEvent {
    public static final int STATUS_MANGA = 0;
    public static final int STATUS_CHAPTER = 1;
    public static final int STATUS_MISC = 2;
    public static final int STATUS_PERCENT = 3;
    public static final int STATUS_HISTORY = 4;

    private int mType;
    private MangaInfo mInfo;
    private ChapterInfo cInfo;

    public UIEvent(int type) {
        mType = type;
    }

    /**
     * The payload is cast by type: MangaInfo for STATUS_MANGA, ChapterInfo for STATUS_CHAPTER and
     * STATUS_PERCENT. For STATUS_MISC, STATUS_HISTORY or any other code the object is dropped and
     * both getters return null; an object of the wrong class throws ClassCastException.
     */
    public UIEvent(int type, Object o) {
        mType = type;
        if (mType == STATUS_MANGA) {
            mInfo = (MangaInfo) o;
        } else if (mType == STATUS_CHAPTER) {
            cInfo = (ChapterInfo) o;
        } else if (mType == STATUS_MISC) {

        } else if (mType == STATUS_PERCENT) {
            cInfo = (ChapterInfo) o;
        }
    }

    public int getType() {
        return mType;
    }

    public MangaInfo getMangaInfo() {
        return mInfo;
    }

    public ChapterInfo getChapterInfo() {
        return cInfo;
    }
}
