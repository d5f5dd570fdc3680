package com.allalix.utils;

import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;

import java.util.regex.Pattern;

/**
 * Small checks and device facts.
 */
public class CommonUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** An 11-digit mainland mobile number. */
    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /** dp in pixels on this screen. */
    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The size of the data storage, in whole GB, such as "64GB". */
    public static String getStorageInfo() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (stat.getTotalBytes() / (1024L * 1024 * 1024)) + "GB";
    }
}
