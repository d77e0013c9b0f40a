/*
 * Downloads one chapter's page images. It fetches the list of page URLs from the service, saves
 * each image under the chapter folder, and keeps the chapter's page count and status in the
 * database through DBAction. The job works only while the chapter is marked as downloading, and it
 * rechecks that mark after each saved page, so a pause or delete made elsewhere stops it. Progress
 * and the final state are posted to the UI as UIEvents.
 */
package com.brivario.bbmanga.job;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.event.UIEvent;
import com.brivario.bbmanga.rest.MangaRest;
import com.brivario.bbmanga.util.Base64;
import com.brivario.bbmanga.util.DownloadFile;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadJob extends Job {

    private MangaRest.ChapterInfo cInfo;

    public DownloadJob (MangaRest.ChapterInfo chapterInfo) {
        // The group key joins the cleaned name and chapter with an underscore, and each run of
        // characters other than letters, digits and dots becomes one space. For example, name "One
        // Piece!" and chapter "Ch-1" give "One Piece _Ch 1", so two jobs for the same chapter run
        // one after the other.
        super(new Params(Priority.LOW).requireNetwork().persist()
                .groupBy(chapterInfo.name.replaceAll("[^.A-Za-z0-9]+", " ") + "_" +
                        chapterInfo.chapter.replaceAll("[^.A-Za-z0-9]+", " ")) );
        cInfo = chapterInfo;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        // A chapter that is not marked as downloading, for example one paused before the job
        // started, is skipped and no event is posted.
        if (DBAction.checkChapterStatus(cInfo, DBAction.STATUS_DOWNLOADING)) {

            String url;

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("http")
                    .authority(new String(Base64.decode("YXBpLg==")) +
                            new String(Base64.decode("aHVtbGFuZC4=")) +
                            new String(Base64.decode("Y29t")))
                    .appendPath("_c")
                    .appendPath(cInfo.name)
                    .appendPath(cInfo.chapter);
            url = builder.build().toString();

            String ua = "";
            try {
                PackageInfo pi = Application.getInstance()
                        .getPackageManager()
                        .getPackageInfo(Application.getInstance().getPackageName(), 0);
                ua = "bbmanga/"+pi.versionName + " " + System.getProperty("http.agent");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                ua = "bbmanga/1.0 " + System.getProperty("http.agent");
            }

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", ua)
                    .build();

            Response response = new OkHttpClient().newCall(request).execute();
            String json = response.body().string();

            List<String> urlList;
            try {
                JSONArray json_array = new JSONArray(json);
                urlList = new ArrayList<String>(json_array.length());
                for(int i = 0; i < json_array.length(); i ++) {
                    String urlItem = json_array.getString(i);
                    urlList.add(urlItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not a JSON array fails the run before the folder is touched;
                // onCancel then marks the chapter 2.
                throw e;
            }

            // The counter is reset before the folder is wiped, so the stored count matches the
            // empty folder from the start.
            DBAction.setChapterPicnum(cInfo, 0);
            DownloadFile.deleteDirectory(DownloadFile.getChapterDir(cInfo));
            for (int url_index = 0; url_index < urlList.size(); url_index ++) {
                File photo = DownloadFile.getChapterDir(cInfo);
                // mkdirs sits inside the loop because the folder was just deleted. On later pages
                // the folder already exists and the call changes nothing.
                photo.mkdirs();
                // File names come from a random multiple of 10000 between 10000 and 90000, plus
                // the 1-based page index, then Base64-encoded. For example, a draw of 3 on the
                // first page gives "30001" before encoding, and each page draws its own random
                // value.
                int timer = (new Random().nextInt(9)+1)*10000;
                photo = new File(photo, Base64.encode(String.valueOf(timer+url_index+1).getBytes()));

                if (DownloadFile.getPic(urlList.get(url_index), photo.getPath())) {
                    // The count is read back and raised by one per saved image, so it equals the
                    // number of pages saved in this run.
                    DBAction.setChapterPicnum(cInfo, DBAction.getChapterPicnum(cInfo)+1);
                    if (!DBAction.checkChapterStatus(cInfo, DBAction.STATUS_DOWNLOADING)) {
                        break;
                    }
                    EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_PERCENT, cInfo));
                } else {
                    // A failed image stops the loop, which leaves the count short of the list
                    // size.
                    break;
                }
            }

            // Status 3 only when every listed page arrived; any other shortfall gives status 2. A
            // chapter paused or deleted meanwhile keeps the status it was given.
            if (DBAction.checkChapterStatus(cInfo, DBAction.STATUS_DOWNLOADING)) {
                // An empty URL list compares 0 with 0, so a chapter with no pages is marked as
                // downloaded.
                if (DBAction.getChapterPicnum(cInfo) == urlList.size()) {
                    DBAction.setChapterStatus(cInfo, DBAction.STATUS_DOWNLOAD);
                } else {
                    DBAction.setChapterStatus(cInfo, DBAction.STATUS_PAUSED);
                }
            }
            EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_CHAPTER, cInfo));
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // On cancel a chapter still downloading is marked 2 and the UI refreshed, the same as an
        // incomplete download.
        if (DBAction.checkChapterStatus(cInfo, DBAction.STATUS_DOWNLOADING)) {
            DBAction.setChapterStatus(cInfo, DBAction.STATUS_PAUSED);
        }
        EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_CHAPTER, cInfo));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // CANCEL sends every thrown error straight to onCancel, and the queue makes no retry.
        return RetryConstraint.CANCEL;
    }
}
