/*
 * Runs the app from the command line inside one Robolectric test: it launches, runs the steps
 * string, then prints the driver's log, the current screen and ARouter warnings.
 */
package com.zenbelor.aicoach;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README): runs the phone (-Dapp.type=phone) or pad (-Dapp.type=pad) app under
 * Robolectric with the API stand-in, does the steps of -Dsteps and prints each screen. Left out of
 * the test run; start it with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() {
        com.alibaba.android.arouter.launcher.ARouter.openLog();
        // Any app.type other than pad, or none at all, runs the phone app.
        AppDriver driver = new AppDriver("pad".equals(System.getProperty("app.type")));
        try {
            driver.launch(null).waitMs(200).steps(System.getProperty("steps", ""));
            System.out.println(driver.log());
            System.out.println("now:\n" + driver.screen());
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // Only ARouter entries at WARN or above are printed.
                if (item.tag.startsWith("ARouter") && item.type >= Log.WARN) System.out.println("   ARouter: " + item.msg);
            }
        } finally {
            // The driver is stopped even when a step throws.
            driver.stop();
        }
    }
}
