package com.allalix.user.set.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.allalix.user.R;

/**
 * Settings screen reached through this route path.
 */
@Route(path = "/user/activity/SettingActivity")
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout accountSafeLayout;

    private void openNativeJump(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", Constants.c("#/nativeJump"));
        startActivity(intent);
    }

    @Override
    protected void R() {
        super.R();
        // Status bar styling for this screen, applied after the base class's own R().
        ImmersionBar.j(this)
                .g(true)
                .l(R.color.color_bar_status_f5f5f5)
                .o(true)
                .m();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.rl_set_about_us) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (vid == R.id.btn_set_logout) {
            CommonSPCache.a();
            new ActionPointHelper(this).a("homepage_my", "my_settings_click_logoff");
            HfsApp.getInstance().getIntentHelp().a(this, false);
        } else if (vid == R.id.rl_tiaokuan) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", Constants.l);
            startActivity(intent);
        } else if (vid == R.id.accountSafe) {
            startActivity(new Intent(this, AccountAndSafeActivity.class));
        } else if (vid == R.id.rlLicense) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", Constants.k);
            startActivity(intent);
        } else if (vid == R.id.rlBoyLicense) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", Constants.m);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page event is sent before the layout is set.
        f("wd_sz_self_in");
        setContentView(R.layout.activity_settings);
        ((ImageView) findViewById(R.id.backIv)).setOnClickListener(v -> onBackPressed());
        accountSafeLayout = (RelativeLayout) findViewById(R.id.accountSafe);

        // When AppTypeUtil.a returns 2, the account row is hidden. Its listener is still attached,
        // but a GONE view gets no taps.
        if (AppTypeUtil.a(this) == 2) {
            accountSafeLayout.setVisibility(View.GONE);
        } else {
            accountSafeLayout.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.rl_set_about_us).setOnClickListener(this);
        findViewById(R.id.btn_set_logout).setOnClickListener(this);
        accountSafeLayout.setOnClickListener(this);
        findViewById(R.id.rlLicense).setOnClickListener(this);
        findViewById(R.id.rlBoyLicense).setOnClickListener(this);
        // These rows are always hidden on this screen.
        findViewById(R.id.rl_native_test).setVisibility(View.GONE);
        findViewById(R.id.rl_deviceId).setVisibility(View.GONE);
        findViewById(R.id.rl_tiaokuan).setOnClickListener(this);
    }

    /**
     * Only delegates to super.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only delegates to super.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
