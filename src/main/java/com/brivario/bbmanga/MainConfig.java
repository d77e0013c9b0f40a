package com.brivario.bbmanga;

import com.brivario.bbmanga.rest.MangaRest;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manga lists the app browses, the data the reader moves through and the log record format.
 */
public class MainConfig {

    /**
     * One list on the server: content is its title, uri its path and keyword the search text,
     * empty for the fixed lists.
     */
    public static class MainItem implements Serializable {
        public String id;
        public String content;
        public String uri;
        public String keyword;

        public MainItem(String id, String content, String uri, String keyword) {
            this.id = id;
            this.content = content;
            this.uri = uri;
            this.keyword = keyword;
        }
    }

    public static final MainItem topMainItem = new MainItem("1", "Top", "_top", "");
    public static final MainItem hotMainItem = new MainItem("2", "Hot", "_hot", "");
    public static final MainItem lstMainItem = new MainItem("3", "Latest", "_lst", "");
    public static final MainItem supMainItem = new MainItem("4", "A-Z", "_sup", "");

    public static final List<MainItem> ITEMS = Arrays.asList(topMainItem, hotMainItem, lstMainItem, supMainItem);

    /**
     * A manga with its chapter list, newest first, and the index of the chapter being read; the
     * next chapter is therefore index - 1 and the previous one index + 1.
     */
    public static class MangaData implements Serializable {
        public MangaRest.MangaInfo mangainfo;
        private List<MangaRest.ChapterInfo> chapters;
        private int index;

        public MangaData(MangaRest.MangaInfo mangainfo, List<MangaRest.ChapterInfo> chapters, int index) {
            this.mangainfo = mangainfo;
            this.chapters = chapters;
            this.index = index;
        }

        public MangaRest.ChapterInfo getCurrentChapter() {
            return chapters.get(index);
        }

        public boolean moveToNextChapter() {
            if (index <= 0) return false;
            index--;
            return true;
        }

        public boolean moveToPrevChapter() {
            if (index >= chapters.size() - 1) return false;
            index++;
            return true;
        }
    }

    /**
     * One log record as LogJob posts it.
     */
    public static class LogRecord implements Serializable {
        public String event;
        public String detail;
        public long time;

        public LogRecord(String event, String detail) {
            this.event = event;
            this.detail = detail;
            this.time = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            try {
                return new JSONObject().put("event", event).put("detail", detail).put("time", time).toString();
            } catch (JSONException e) {
                return "{}";
            }
        }
    }
}
