/*
 * Plain entity for one manga, holding ten persisted fields. IMangaDao reads and writes these
 * public fields directly, one field per column of the IMANGA table, so the accessors below serve
 * other callers only.
 */
package com.brivario.bbmanga.models;

/**
 * A favourite manga; the six transmitted fields plus local state.
 */
public class IManga {
    /**
     * Boxed so that null means the row has no key yet; IMangaDao.hasKey tests it, and
     * updateKeyAfterInsert fills it with the SQLite row id.
     */
    public Long id;
    public String name;
    public String detail;
    public String photo;
    public int total;
    public int chapter_max;
    public int click;
    public long lastupdate;
    public int remember;
    public int type;

    /**
     * IMangaDao.readEntity needs this no-argument constructor to create an empty instance before
     * filling it.
     */
    public IManga() {
    }

    public String getName() {
        return name;
    }

    public long getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(long lastupdate) {
        this.lastupdate = lastupdate;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setChapter_max(int chapter_max) {
        this.chapter_max = chapter_max;
    }

    public void setClick(int click) {
        this.click = click;
    }
}
