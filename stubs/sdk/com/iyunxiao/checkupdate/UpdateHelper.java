// Stand-in for the in-house update-check library com.iyunxiao.checkupdate (not published): the two calls the app makes; the update service is not reached, so every check answers "no update".
package com.iyunxiao.checkupdate;

import android.content.Context;
import android.widget.Toast;

public class UpdateHelper {
    /** The check address, the app's version code and the download folder last set up. */
    public static String checkUrl;
    public static int versionCode;
    public static String downloadDir;

    /** Sets up the check: where to ask, the running version, where a new package would go. */
    public static void a(String url, int currentVersionCode, String dir) {
        checkUrl = url;
        versionCode = currentVersionCode;
        downloadDir = dir;
    }

    /** Checks for an update; with showNoUpdate, says so when there is none. */
    public static void a(Context context, int type, boolean showNoUpdate, boolean silent) {
        if (showNoUpdate && !silent) {
            Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }
}
