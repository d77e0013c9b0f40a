package com.brivario.bbmanga.job;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.Strings;

import java.util.UUID;

public class Utils {

    /**
     * "bbmanga/<versionName> <http.agent>", with version 1.0 when the package lookup fails.
     */
    public static String getUserAgent() {
        try {
            return "bbmanga/" + Application.getInstance().getPackageManager()
                    .getPackageInfo(Application.getInstance().getPackageName(), 0).versionName
                    + " " + System.getProperty("http.agent");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "bbmanga/1.0 " + System.getProperty("http.agent");
        }
    }

    /**
     * A random id made on first use and kept in the app's preferences from then on.
     */
    public static String getUUID() {
        SharedPreferences prefs = Application.getInstance().getSharedPreferences(Strings.MY_CONFIG, Context.MODE_PRIVATE);
        String uuid = prefs.getString(Strings.MY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(Strings.MY_UUID, uuid).commit();
        }
        return uuid;
    }
}
