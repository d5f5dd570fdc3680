/*
 * Replaces the inherited capture screen's layout with a manual form for binding a tablet. The user
 * types a device code, which must be 12 characters after trimming. The code is URL-encoded as
 * deviceId and opened on an H5 confirmation page in WebViewActivity. Pressing back reports
 * RESULT_CANCELED to the caller.
 */
package com.allalix.user.start.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText

import com.alibaba.android.arouter.facade.annotation.Route
import com.allalix.hfs.Constants
import com.allalix.hfs.h5.WebViewActivity
import com.allalix.scan.CaptureActivity
import com.allalix.scan.ui.YxTitleBarB1
import com.allalix.user.R
import com.allalix.utils.ToastUtils

/**
 * desc: 绑定学习平板页面
 */
@Route(path = "/user/activity/ScanActivity")
class ScanActivity : CaptureActivity() {

    /**
     * These stay null until initViews runs after the layout is inflated.
     */
    private var titleBar: YxTitleBarB1? = null
    private var deviceCodeInput: EditText? = null
    private var verifyButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onBackPressed() {
        // Sets the cancel result before the default back handling finishes the activity.
        setResult(RESULT_CANCELED, Intent())
        super.onBackPressed()
    }

    /**
     * The requested layoutResID is ignored; this screen always inflates its own layout and then
     * wires its views.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_scan_bind)
        initViews()
    }

    private fun initViews() {
        titleBar = findViewById(R.id.titleBar)
        if (titleBar != null) {
            // The title bar is only checked for presence; the title itself goes through the
            // activity's setTitle.
            setTitle("绑定学习平板")
        }
        deviceCodeInput = findViewById(R.id.etDeviceCode)
        verifyButton = findViewById(R.id.btnVerify)

        verifyButton?.setOnClickListener {
            submitDeviceCode()
        }
    }

    private fun submitDeviceCode() {
        // Trimming drops only outer spaces, so an inner space still counts toward the length.
        val deviceCode = deviceCodeInput?.text?.toString()?.trim()
        if (TextUtils.isEmpty(deviceCode)) {
            ToastUtils.show(this, "请输入设备码")
            return
        }
        // Length counts any characters: "ABC123DEF456" passes, and an 11-character code is
        // rejected here.
        if (deviceCode?.length != 12) {
            ToastUtils.show(this, "设备码应为12位")
            return
        }
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url",
            Constants.getH5Url("pages/mine/deviceConfirm") + "?deviceId=" + Uri.encode(deviceCode));
        intent.putExtra("IS_HIDE_TITLE", true);
        startActivity(intent);

    }


}
