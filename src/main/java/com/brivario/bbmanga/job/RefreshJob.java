/*
 * Refreshes one manga's details and chapter list from the service, saves them when the manga is a
 * favourite, and posts the result as a RefreshEvent. When DBAction says no refresh is due, it
 * posts the manga with a null chapter list and makes no request. Otherwise two GET requests run in
 * order, "_mi" for details and then "_ml" for chapters. A bad body for either one becomes an empty
 * list without stopping the other. A thrown error ends in onCancel, which posts the chapters
 * already stored in the database.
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
import com.brivario.bbmanga.event.RefreshEvent;
import com.brivario.bbmanga.rest.MangaRest;
import com.brivario.bbmanga.util.Base64;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshJob extends Job {

    private MangaRest.MangaInfo mInfo;

    public RefreshJob (MangaRest.MangaInfo item) {
        // Jobs for the same manga name share a group and run one at a time. The name is cleaned so
        // that each run of characters other than letters, digits and dots becomes one space.
        super(new Params(Priority.LOW).requireNetwork()
                .groupBy(item.name.replaceAll("[^.A-Za-z0-9]+", " ")));
        mInfo = item;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        // In this case the event carries a null chapter list, which sets it apart from the lists
        // posted on every other path.
        if (!DBAction.checkMangaLastupdate(mInfo)) {
            EventBus.getDefault().post(new RefreshEvent(mInfo, null));
            return;
        }

        String url;

        ////////////////////////////////////////////////////////////////////// manga info

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .authority( new String(Base64.decode("YXBpLg==")) +
                        new String(Base64.decode("aHVtbGFuZC4=")) +
                        new String(Base64.decode("Y29t")) )
                .appendPath("_mi")
                .appendPath(mInfo.name);
        url = builder.build().toString();

        // This User-Agent is built once and sent with both requests.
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

        List<MangaRest.MangaInfo> mList;
        try {
            JSONArray json_array = new JSONArray(json);
            mList = new ArrayList<MangaRest.MangaInfo>(json_array.length());
            for(int i = 0; i < json_array.length(); i ++) {
                // Details arrive as an array, and one missing or mistyped field in any entry
                // empties the whole list.
                JSONObject json_obj = json_array.getJSONObject(i);
                MangaRest.MangaInfo item = new MangaRest.MangaInfo();
                item.name = json_obj.getString("name");
                item.detail = json_obj.getString("detail");
                item.photo = json_obj.getString("photo");
                item.total = json_obj.getInt("total");
                item.chapter_max = json_obj.getInt("chapter_max");
                item.click = json_obj.getInt("click");
                mList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mList = new ArrayList<MangaRest.MangaInfo>(0);
        }

        //////////////////////////////////////////////////////////////// chapter list

        builder = new Uri.Builder();
        builder.scheme("http")
                .authority( new String(Base64.decode("YXBpLg==")) +
                        new String(Base64.decode("aHVtbGFuZC4=")) +
                        new String(Base64.decode("Y29t")) )
                .appendPath("_ml")
                .appendPath(mInfo.name);
        url = builder.build().toString();

        request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", ua)
                .build();

        response = new OkHttpClient().newCall(request).execute();
        json = response.body().string();

        // Chapter parsing does not depend on the details parse, so a failed details reply still
        // lets the chapters load.
        List<MangaRest.ChapterInfo> cList;
        try {
            JSONArray json_array = new JSONArray(json);
            cList = new ArrayList<MangaRest.ChapterInfo>(json_array.length());
            for(int i = 0; i < json_array.length(); i ++) {
                JSONObject json_obj = json_array.getJSONObject(i);
                MangaRest.ChapterInfo item = new MangaRest.ChapterInfo();
                item.name = json_obj.getString("name");
                item.chapter = json_obj.getString("chapter");
                item.chapter_num = json_obj.getInt("chapter_num");
                item.total = json_obj.getInt("total");
                cList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cList = new ArrayList<MangaRest.ChapterInfo>(0);
        }

        /////////////////////////////////////// update

        if (DBAction.checkMangaInFav(mInfo)) {
            // Only favourites are written back, and empty lists from a failed parse are passed on
            // as they are. The last-update stamp is saved after both lists, so if either update
            // throws, the stamp is not written.
            DBAction.updateMangaList(mList);
            DBAction.updateChapterList(cList);
            DBAction.saveMangaLastupdate(mInfo);
        }

        /////////////////////////////////////// post event

        if (mList.size() > 0) {
            // The first details entry from the server replaces the caller's info in the event. It
            // is paired with the fetched chapters even when that chapter list came back empty.
            EventBus.getDefault().post(new RefreshEvent(mList.get(0), cList));
        } else {
            // When the server sends no details, the event falls back to the caller's info and the
            // chapters already in the database.
            EventBus.getDefault().post(new RefreshEvent(
                    mInfo, DBAction.getChapterList_toChapterInfo(mInfo)));
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        EventBus.getDefault().post(new RefreshEvent(
                mInfo, DBAction.getChapterList_toChapterInfo(mInfo)));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // CANCEL sends every thrown error, including a failed request, to onCancel with no retry.
        return RetryConstraint.CANCEL;
    }
}
