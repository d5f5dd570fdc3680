// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (the SDK is not served): only the share check the app calls.
package com.tencent.tauth;

import android.content.Context;
import android.content.pm.PackageManager;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** True when QQ is installed (the share screens live in QQ); false otherwise, as on this host. */
    public static boolean isSupportShareToQQ(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
