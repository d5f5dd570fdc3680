package com.allalix.hfs.preference;

import android.content.SharedPreferences;

import com.allalix.hfs.HfsApp;

/**
 * Device-wide settings that outlive a login.
 */
public class CommonSPCache {
    private static final String KEY_GUIDE_SHOWN = "guide_shown";

    static SharedPreferences prefs() {
        return HfsApp.getInstance().getSharedPreferences("common_sp", 0);
    }

    public static void setGuideShown() {
        prefs().edit().putBoolean(KEY_GUIDE_SHOWN, true).apply();
    }

    public static boolean isGuideShown() {
        return prefs().getBoolean(KEY_GUIDE_SHOWN, false);
    }
}
