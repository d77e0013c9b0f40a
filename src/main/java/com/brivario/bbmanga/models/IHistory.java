/*
 * A plain row of public fields with a no-argument constructor and setters for every field but id;
 * only name has a getter, so the other fields are read directly.
 */
package com.brivario.bbmanga.models;

/**
 * The last chapter and page read of a favourite manga.
 */
public class IHistory {
    public Long id;
    public String name;
    public String chapter;
    public int chapter_num;
    public long ctime;
    /**
     * DBAction.recordHistory stores its second argument here, as RulesTest checks with the value
     * 5.
     */
    public int remember;

    public IHistory() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setChapter_num(int chapter_num) {
        this.chapter_num = chapter_num;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setRemember(int remember) {
        this.remember = remember;
    }
}
