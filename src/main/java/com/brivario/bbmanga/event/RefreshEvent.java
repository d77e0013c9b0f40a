/*
 * Bundles a MangaInfo with a list of ChapterInfo into one event; both are stored as passed and
 * returned unchanged by the getters, and nothing rejects a null for either.
 */
package com.brivario.bbmanga.event;

import com.brivario.bbmanga.rest.MangaRest.ChapterInfo;
import com.brivario.bbmanga.rest.MangaRest.MangaInfo;

import java.util.List;

public class RefreshEvent {
    private MangaInfo mInfo;
    private List<ChapterInfo> cInfos;

    public RefreshEvent(MangaInfo info, List<ChapterInfo> cinfo) {
        mInfo = info;
        cInfos = cinfo;
    }

    public MangaInfo getMangaInfo() {
        return mInfo;
    }

    public List<ChapterInfo> getChapterInfos() {
        return cInfos;
    }
}
