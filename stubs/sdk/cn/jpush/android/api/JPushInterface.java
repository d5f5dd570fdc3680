// Stand-in for the JPush SDK (push is not rebuilt): it starts, but the push service refuses registration.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean started;

    public static void init(Context context) {
        started = true;
    }

    /** The device's push id: empty, as the push service gives none here. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static boolean isStarted() {
        return started;
    }
}
