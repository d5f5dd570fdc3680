/*
 * Finishes the splash flow by opening the main screen. startHomeActivity initializes third
 * parties, takes the pad main route when app type is 2, and forwards the incoming jpush_bundle
 * extra. onCreate clears the cached student info unless the launch flow is skipped or the base
 * class has already finished the screen. onPause clears resumed, and onResume calls
 * enterNextScreen only when it finds the flag already true.
 */
package com.allalix.hfs.start;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.allalix.hfs.preference.StudentInfoSPCache;
import com.allalix.hfs.utils.AppTypeUtil;
import com.allalix.hfs.utils.ThirdInitUtils;

public abstract class HfsSplashActivity extends SplashActivity {
    protected Boolean resumed = false;

    @Override
    protected void startHomeActivity() {
        ThirdInitUtils.initThirdParty();
        Bundle bundle = getIntent().getBundleExtra("jpush_bundle");
        String path = AppTypeUtil.getAppType(this) == 2 ? "/app/padMainActivity" : "/app/mainActivity";
        Postcard postcard = ARouter.getInstance().build(path);
        // completion fills in the destination class, so an explicit Intent can carry the
        // jpush_bundle extra.
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(this, postcard.getDestination());
        intent.putExtra("jpush_bundle", bundle);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!skipLaunchFlow && !isFinishing()) {
            StudentInfoSPCache.setCachedInfo("");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumed) {
            enterNextScreen();
        }
        resumed = true;
    }
}
