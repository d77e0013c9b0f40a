/*
 * Row object for the ICHAPTER table, mapped column by column by IChapterDao; id stays null until
 * the row is inserted, when the DAO writes the new row id back.
 */
package com.brivario.bbmanga.models;

/**
 * A chapter of a favourite manga with its download and reading state.
 */
public class IChapter {
    /**
     * Boxed so that null can mean not yet inserted; the primitive fields default to 0 and are
     * always written.
     */
    public Long id;
    public String name;
    public String chapter;
    public int chapter_num;
    public int total;
    public int click;
    public int picnum;
    public int status;
    public long ctime;
    public long lastupdate;
    public long lastread;
    public int remember;

    public IChapter() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLastupdate(long lastupdate) {
        this.lastupdate = lastupdate;
    }

    public long getLastread() {
        return lastread;
    }

    public void setLastread(long lastread) {
        this.lastread = lastread;
    }

    public long getCtime() {
        return ctime;
    }

    public int getPicnum() {
        return picnum;
    }

    public void setPicnum(int picnum) {
        this.picnum = picnum;
    }
}
