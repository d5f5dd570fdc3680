/*
 * Reads the integer resource app_type, so the answer follows the resource qualifiers of the
 * current configuration.
 */
package com.allalix.hfs.utils;

import android.content.Context;

import com.allalix.hfs.R;

/**
 * Tells the phone build (1) from the pad build (2): screens of 600dp smallest width and up run as
 * the pad (res/values-sw600dp).
 */
public class AppTypeUtil {
    public static int getAppType(Context context) {
        return context.getResources().getInteger(R.integer.app_type);
    }
}
