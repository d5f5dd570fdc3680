/*
 * Shows the shared splash screen, then starts the link-screen setup with the application, this
 * activity and the app's package name. It also supplies the title and subtitle text that the base
 * splash displays.
 */
package com.zenbelor.aicoach.start.launcher;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sylerio.lnkscreen.LnkScreenKt;
import com.allalix.hfs.start.HfsSplashActivity;

@Route(path = "/app/splash")
public class ParentSplashActivity extends HfsSplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that the base splash is set up before the link-screen setup
        // begins.
        LnkScreenKt.initLnkScreen(getApplication(), this, "com.zenbelor.aicoach");
    }

    @Override
    protected String getSplashTitle() {
        return "YOUR_APP_ID";
    }

    @Override
    protected String getSplashSubtitle() {
        return "YOUR_APP_KEY";
    }
}
