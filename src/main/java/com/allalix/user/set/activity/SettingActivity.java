/*
 * Runs the settings screen. onCreate attaches this activity as the click listener for the rows,
 * and onClick dispatches by view id. About and account-and-security open native screens, three
 * rows open WebViewActivity with a Constants url, and logout clears auto-login before handing off
 * to the app's intent helper. The account row is hidden for one app type, and the native test and
 * device id rows are always hidden.
 */
package com.allalix.user.set.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.immersionbar.ImmersionBar;
import com.allalix.hfs.Constants;
import com.allalix.hfs.HfsApp;
import com.allalix.hfs.action.ActionPointHelper;
import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.h5.WebViewActivity;
import com.allalix.hfs.preference.CommonSPCache;
import com.allalix.hfs.utils.AppTypeUtil;
import com.allalix.hfs.utils.UmengEvent;
import com.allalix.user.R;

@Route(path = "/user/activity/SettingActivity")
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout accountSafeLayout;

    private void openNativeJump(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", Constants.getH5Url("#/nativeJump"));
        startActivity(intent);
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        // Status bar styling for this screen, applied after the base class's own setStatusBar().
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_bar_status_f5f5f5)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.rl_set_about_us) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (vid == R.id.btn_set_logout) {
            // Auto-login is switched off and the logoff action point is recorded before
            // logoutWithNotice runs, so the cleared flag is already stored when the logout flow
            // starts.
            CommonSPCache.setAutoLogin(false);
            new ActionPointHelper(this).onEvent("homepage_my", "my_settings_click_logoff");
            HfsApp.getInstance().getIntentHelp().logoutWithNotice(this, false);
        } else if (vid == R.id.rl_tiaokuan) {
            // Each web row starts WebViewActivity with the page address in the "url" extra, taken
            // from a Constants field.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", Constants.PRIVACY_URL);
            startActivity(intent);
        } else if (vid == R.id.accountSafe) {
            startActivity(new Intent(this, AccountAndSafeActivity.class));
        } else if (vid == R.id.rlLicense) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", Constants.LICENSE_URL);
            startActivity(intent);
        } else if (vid == R.id.rlBoyLicense) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", Constants.BOY_PRIVACY_URL);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page event is sent before the layout is set and on every client type, unlike the
        // About and cache screens.
        UmengEvent.onEvent(this, "wd_sz_self_in");
        setContentView(R.layout.activity_settings);
        // The back icon reuses onBackPressed, so it behaves like the system back key.
        findViewById(R.id.backIv).setOnClickListener(v -> onBackPressed());
        // Kept in a field because it is looked up once and then used for both its visibility and
        // its click listener.
        accountSafeLayout = findViewById(R.id.accountSafe);

        // When AppTypeUtil.getAppType returns 2, the account row is hidden. Its listener is still attached,
        // but a GONE view gets no taps.
        if (AppTypeUtil.getAppType(this) == 2) {
            accountSafeLayout.setVisibility(View.GONE);
        } else {
            accountSafeLayout.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.rl_set_about_us).setOnClickListener(this);
        findViewById(R.id.btn_set_logout).setOnClickListener(this);
        accountSafeLayout.setOnClickListener(this);
        findViewById(R.id.rlLicense).setOnClickListener(this);
        findViewById(R.id.rlBoyLicense).setOnClickListener(this);
        // These two rows are hidden and get no listeners, so they cannot be used on this screen.
        findViewById(R.id.rl_native_test).setVisibility(View.GONE);
        findViewById(R.id.rl_deviceId).setVisibility(View.GONE);
        findViewById(R.id.rl_tiaokuan).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Only calls super; this screen has nothing of its own to release.
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
