/*
 * Does nothing for a missing or finishing activity. When a source is given, it logs an analytics
 * event named "open_vip_" plus that source, so "home" logs "open_vip_home". It then starts the
 * membership page through HfsApp and, if asked, finishes the calling screen afterwards.
 */
package com.allalix.hfs;

import android.app.Activity;
import android.text.TextUtils;

import com.allalix.hfs.utils.UmengEvent;

/**
 * Opens the membership page.
 */
public class OpenVipUtil {

    /**
     * Opens the membership page; source (may be null) names the place the user came from, for the
     * analytics; finishCurrent closes the current screen behind it.
     */
    public static void openVip(Activity activity, String source, boolean finishCurrent) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!TextUtils.isEmpty(source)) {
            UmengEvent.onEvent(activity, "open_vip_" + source);
        }
        HfsApp.getInstance().startCareerVip(activity);
        if (finishCurrent) {
            activity.finish();
        }
    }
}
