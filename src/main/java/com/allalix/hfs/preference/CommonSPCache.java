/*
 * Keeps app-level flags in a preferences file of their own, apart from the per-user caches. Each
 * value is read with a fixed default when nothing was written. Writes use apply, so they return
 * before the value reaches disk.
 */
package com.allalix.hfs.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.allalix.hfs.HfsApp;

/**
 * Device-wide settings that outlive a login.
 */
public class CommonSPCache {
    private static final String KEY_GUIDE_SHOWN = "guide_shown";

    /**
     * Every getter and setter opens the file through this method, so they all share the
     * "common_sp" file name.
     */
    static SharedPreferences prefs() {
        return HfsApp.getInstance().getSharedPreferences("common_sp", Context.MODE_PRIVATE);
    }

    public static void setGuideShown() {
        prefs().edit().putBoolean(KEY_GUIDE_SHOWN, true).apply();
    }

    public static boolean isIndividuationAllowed() {
        // Defaults to true, so a device that never set this value counts as allowed. The key is
        // spelled out here and in the setter, and both must stay the same.
        return prefs().getBoolean("individuation_allowed", true);
    }

    public static void setIndividuationAllowed(boolean allowed) {
        prefs().edit().putBoolean("individuation_allowed", allowed).apply();
    }

    /** How bought papers are downloaded: 0 the paper alone, 1 with its answers. */
    public static int getPaperDownloadOption() {
        return prefs().getInt("paper_download_option", 0);
    }

    /** The folder (under the storage root) exported files go to. */
    public static String getUploadDir() {
        return prefs().getString("upload_dir", "export");
    }

    public static void setAutoLogin(boolean autoLogin) {
        prefs().edit().putBoolean("auto_login", autoLogin).apply();
    }

    public static boolean isGuideShown() {
        return prefs().getBoolean(KEY_GUIDE_SHOWN, false);
    }
}
