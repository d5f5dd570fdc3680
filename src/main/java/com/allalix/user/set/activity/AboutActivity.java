/*
 * Runs the About screen. It shows the app version, starts an update check, opens the license page,
 * copies contact details on long press and dials the company phone on tap. initViews wires each
 * row to onClick or a lambda, and onClick routes taps by view id. Ten taps on the logo open
 * DebugActivity, counted in clickCount.
 */
package com.allalix.user.set.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.immersionbar.ImmersionBar;
import com.iyunxiao.checkupdate.UpdateHelper;
import com.allalix.hfs.HfsApp;
import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.utils.UmengEvent;
import com.allalix.ui.titlebarfactory.YxTitleContainer;
import com.allalix.user.R;
import com.allalix.utils.ToastUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

@Route(path = "/user/activity/AboutActivity")
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Counts logo taps for the life of this activity and is never reset.
     */
    private int clickCount = 0;


    private void checkForUpdate() {
        File externalFilesDir = getExternalFilesDir(null);
        // Every .apk file left in the app's external files directory is deleted first. Any
        // exception, such as a null listing, is swallowed so the update call still runs.
        try {
            File[] delFiles = externalFilesDir.listFiles((dir, name) -> FilenameUtils.isExtension(name,
                    "apk"));
            for (File lastApk : delFiles) {
                lastApk.delete();
            }
        } catch (Exception e) {
        }
        String cacheDir = externalFilesDir.getAbsolutePath();
        String url = "https://appvm.example/version/" + HfsApp.getInstance().getAppVmId();
        // The url, the current version code and the cache directory path are passed to
        // UpdateHelper before the second UpdateHelper call on this activity.
        UpdateHelper.a(
                url, HfsApp.getInstance().getVersionCode(), cacheDir);
        UpdateHelper.a(this, 1, true, false);
    }

    private void initViews() {
        // 检查版本信息
        findViewById(R.id.rl_about_update_version).setOnClickListener(this);
        findViewById(R.id.rl_about_help).setOnClickListener(this);
        findViewById(R.id.ll_about_help).setVisibility(View.GONE);
        findViewById(R.id.rl_about_give_good).setOnClickListener(this);
        findViewById(R.id.ll_about_give_good).setVisibility(View.GONE);
        findViewById(R.id.iv_about_logo).setOnClickListener(this);
        // The license row is forced visible before its listener is attached, whatever the layout's
        // default.
        findViewById(R.id.rl_about_license).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_about_license).setOnClickListener(this);
        TextView version = findViewById(R.id.tv_about_version);
        // The versionname string is a format pattern filled with HfsApp's version name.
        version.setText(String.format(
                getResources().getString(R.string.versionname), HfsApp.getInstance()
                        .getVersionName()));

        RelativeLayout headContainerLayout = findViewById(R.id.rl_head_about);
        YxTitleContainer mTitleContainer = findViewById(R.id.ytc_head_about);
        ImageView logo = findViewById(R.id.iv_about_logo);
        headContainerLayout.setBackgroundResource(R.color.y04);
        logo.setImageResource(R.drawable.ic_launcher);
        mTitleContainer.setTitleBarType(13);
        // Long presses copy the contact number or email text. Returning true consumes the press,
        // so no click follows.
        findViewById(R.id.rl_contact_number).setOnLongClickListener(view -> {
            copyToClipboard(getResources().getString(R.string.contact_number));
            return true;
        });
        findViewById(R.id.rl_contact_email).setOnLongClickListener(view -> {
            copyToClipboard(getResources().getString(R.string.contact_email));
            return true;
        });
        findViewById(R.id.tv_contact_number).setOnClickListener(view -> {
            Intent intent;
            try {
                // ACTION_DIAL only opens the dialer with the number filled in. If no app can
                // handle it, ActivityNotFoundException is caught and a toast is shown instead.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(
                        "tel:" + getResources().getString(R.string.company_phone)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.show(this, "该设备不支持通话");
            }
        });
    }

    private void copyToClipboard(String string) {
        // Empty or null text is not copied, but the copied toast is shown in both cases.
        if (!TextUtils.isEmpty(string)) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(string);
        }
        ToastUtils.show(this, "已复制");
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        ImmersionBar.with(this)
                .statusBarColor(R.color.y04)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.rl_about_update_version) {
            checkForUpdate();

        } else if (vid == R.id.iv_about_logo) {
            clickCount++;
            // Using == rather than >= means the debug screen opens once, on exactly the tenth tap.
            if (clickCount == 10) {
                Intent intent = new Intent(this, DebugActivity.class);
                startActivity(intent);
            }
        } else if (vid == R.id.rl_about_license) {
            startActivity(new Intent(this, BusinessLicenseActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.activity_about);
        // This page event key is reported only for the student client.
        if (HfsApp.getInstance().isStudentClient()) {
            UmengEvent.onEvent(this, "wd_gyhfs_self_in");
        }
        initViews();
    }
}
