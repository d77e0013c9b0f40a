/*
 * Bundles a MainItem with a list of MangaInfo into one event; the list reference is kept as
 * passed, so later changes to that list show through the getter.
 */
package com.brivario.bbmanga.event;

import com.brivario.bbmanga.MainConfig.MainItem;
import com.brivario.bbmanga.rest.MangaRest.MangaInfo;

import java.util.List;

public class MainEvent {
    private MainItem mItem;
    private List<MangaInfo> mInfos;

    public MainEvent(MainItem item, List<MangaInfo> info) {
        mItem = item;
        mInfos = info;
    }

    public MainItem getMainItem() {
        return mItem;
    }

    public List<MangaInfo> getMangaInfos() {
        return mInfos;
    }
}
