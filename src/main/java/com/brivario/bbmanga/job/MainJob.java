/*
 * Loads one list of manga for a main-screen item and posts it as a MainEvent. The item's uri names
 * the endpoint: for "_search" the keyword follows it, and for any other uri the fixed segment
 * "100" follows it. The JSON array reply becomes MangaInfo objects. A bad reply yields an empty
 * list instead of failing, and onCancel also posts an empty list, so listeners receive a MainEvent
 * for the item whether the load succeeds or fails.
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
import com.brivario.bbmanga.MainConfig;
import com.brivario.bbmanga.event.MainEvent;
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

public class MainJob extends Job {

    private MainConfig.MainItem mItem;

    public MainJob (MainConfig.MainItem item) {
        // The group key is the cleaned uri followed directly by the cleaned keyword, with each run
        // of characters other than letters, digits and dots turned into one space. Repeated loads
        // of the same list or search therefore run one after another.
        super(new Params(Priority.MID).requireNetwork()
                .groupBy(item.uri.replaceAll("[^.A-Za-z0-9]+", " ") + item.keyword.replaceAll("[^.A-Za-z0-9]+", " ")));
        mItem = item;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        String url;

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .authority( new String(Base64.decode("YXBpLg==")) +
                        new String(Base64.decode("aHVtbGFuZC4=")) +
                        new String(Base64.decode("Y29t")) )
                .appendPath(mItem.uri);
        // For example, uri "_search" with keyword "naruto" gives the path /_search/naruto, while
        // uri "_new" gives /_new/100.
        if (mItem.uri.equals("_search")) {
            builder.appendPath(mItem.keyword);
        } else {
            builder.appendPath("100");
        }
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

        List<MangaRest.MangaInfo> mList;
        try {
            JSONArray json_array = new JSONArray(json);
            mList = new ArrayList<MangaRest.MangaInfo>(json_array.length());
            for(int i = 0; i < json_array.length(); i ++) {
                // Every entry needs all six fields. One missing or mistyped field throws and
                // discards the entries already parsed, so the whole result becomes an empty list.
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

        EventBus.getDefault().post(new MainEvent(mItem, mList));

    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // A failed request lands here through the CANCEL below, so the screen receives an empty
        // list rather than no event.
        EventBus.getDefault().post(new MainEvent(mItem, new ArrayList<MangaRest.MangaInfo>()));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
