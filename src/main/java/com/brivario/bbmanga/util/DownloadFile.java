package com.brivario.bbmanga.util;

import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.job.Utils;
import com.brivario.bbmanga.rest.MangaRest;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloaded chapters live in the app's external storage, a folder per manga holding a folder per
 * chapter.
 */
public class DownloadFile {

    public static File getMangaDir(MangaRest.MangaInfo mInfo) {
        return mangaDir(mInfo.name);
    }

    public static File getChapterDir(MangaRest.ChapterInfo cInfo) {
        return new File(mangaDir(cInfo.name), cInfo.chapter);
    }

    /** One place for the manga folder, so CleanJob's whole-manga delete covers its chapters. */
    private static File mangaDir(String name) {
        return new File(Application.getInstance().getExternalFilesDir(null), name);
    }

    public static void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirectory(file);
            }
        }
        dir.delete();
    }

    /**
     * Saves one page to path; false when the request fails or the server does not answer with
     * the page.
     */
    public static boolean getPic(String url, String path) {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", Utils.getUserAgent())
                .build();
        try {
            Response response = new OkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                return false;
            }
            byte[] bytes = response.body().bytes();
            OutputStream out = new FileOutputStream(path);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
