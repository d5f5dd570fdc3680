// Stand-in for the JCore SDK (cn.jiguang.sdk:jcore is not served): only its consent switch.
package cn.jiguang.api.utils;

import android.content.Context;

/** Stand-in for the JCore SDK's collection consent switch (the SDK is not served); it only keeps the flag. */
public class JCollectionAuth {
    private static boolean auth;

    public static void setAuth(Context context, boolean enable) {
        auth = enable;
    }

    public static boolean getAuth(Context context) {
        return auth;
    }
}
