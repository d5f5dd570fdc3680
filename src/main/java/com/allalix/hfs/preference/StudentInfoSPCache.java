package com.allalix.hfs.preference;

import android.content.SharedPreferences;

import com.allalix.hfs.HfsApp;

/**
 * The session cookie of the app server and the cached student info.
 */
public class StudentInfoSPCache {
    private static final String KEY_COOKIE = "cookie";
    private static final String KEY_CACHED_INFO = "cached_info";

    static SharedPreferences prefs() {
        return HfsApp.getInstance().getSharedPreferences("student_info_sp", 0);
    }

    public static void setCachedInfo(String info) {
        prefs().edit().putString(KEY_CACHED_INFO, info).apply();
    }

    public static String getCookie() {
        return prefs().getString(KEY_COOKIE, "");
    }

    public static void saveCookie(String cookie) {
        prefs().edit().putString(KEY_COOKIE, cookie).apply();
    }
}
