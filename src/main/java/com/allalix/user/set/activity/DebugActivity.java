/*
 * Builds a plain-text device and app report, shows it in a scrolling TextView, and uploads it
 * through Bugly's CrashReport by wrapping it in a caught IllegalStateException. buildDebugInfo
 * gathers package, version, SIM, IP, OS, device, memory, screen and network details, ending each
 * line with "\r\n". The report is built twice each time the screen opens: once for the screen and
 * once for the exception message.
 */
package com.allalix.user.set.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.allalix.hfs.HfsApp;
import com.allalix.hfs.base.BaseActivity;
import com.allalix.user.R;
import com.allalix.utils.CommonUtils;
import com.allalix.utils.NetWorkStateUtils;
import com.allalix.utils.ToastUtils;

import java.lang.reflect.Method;

public class DebugActivity extends BaseActivity {

    /**
     * Always throws. The report becomes the exception message, so the uploaded stack carries it.
     */
    private void throwTestCrash() throws Exception {
        throw new IllegalStateException(buildDebugInfo());
    }

    private String getMemoryInfo() {
        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        activityManager.getMemoryInfo(memoryInfo);

        StringBuilder info = new StringBuilder();

        // availMem is in bytes, and shifting right by 10 gives kilobytes: 3,221,225,472 >> 10 =
        // 3,145,728K.
        info.append("mem available: ").append(memoryInfo.availMem >> 10).append("K ");
        info.append("\r\n");

        // lowMemory is the system's low-memory flag at the moment of the call.
        info.append("mem is low: ").append(memoryInfo.lowMemory);

        return info.toString();
    }

    private String buildDebugInfo() {
        // Built by string concatenation. Each section adds one line, except memory, which adds
        // two.
        String debugInfo = "";

        //packagename
        String packageName = getPackageName();
        debugInfo += "package name: " + packageName + "\r\n";

        //version name
        String versionName = HfsApp.getInstance().getVersionName();
        debugInfo += "version name: " + versionName + "\r\n";

        //version code
        int versionCode = HfsApp.getInstance().getVersionCode();
        debugInfo += "version code: " + versionCode + "\r\n";

        //SIM CARD
        debugInfo += "is sim card available: " + (CommonUtils.isSimCardAvailable(this)) + "\r\n";

        //ip address
        debugInfo += "ip: " + (CommonUtils.getIpAddress()) + "\r\n";

        //OS version
        debugInfo += "os version: " + (Build.VERSION.RELEASE) + "\r\n";

        //MANUFACTURER
        debugInfo += "manufacturer: " + (Build.MANUFACTURER) + "\r\n";

        //BRAND
        debugInfo += "brand: " + (Build.BRAND) + "\r\n";

        //MODEL
        debugInfo += "model: " + (Build.MODEL) + "\r\n";

        debugInfo += getMemoryInfo() + "\r\n";

        //screen width and height
        debugInfo += "screen width: " +
                (CommonUtils.getScreenWidth(this)) +
                ", height:" + (CommonUtils.getScreenHeight(this)) + "\r\n";

        debugInfo += "density: " + (CommonUtils.getDensity(this)) + "\r\n";

        debugInfo += "android api level: " + (Build.VERSION.SDK_INT) + "\r\n";

        debugInfo += "is proguard: " + (isObfuscated()) + "\r\n";

        //network info
        boolean isNetWorkAvailable = NetWorkStateUtils.isNetworkAvailable(this);
        // The mobile and Wi-Fi checks are independent. If both report true, both blocks are added,
        // giving two network type lines.
        if (isNetWorkAvailable) {
            if (NetWorkStateUtils.isMobile(this)) {
                debugInfo += "network type: " + (NetWorkStateUtils.getNetworkTypeName(this)) + "\r\n";
                debugInfo += "network provider: " + (NetWorkStateUtils.getNetworkOperator(this)) + "\r\n";
            }
            if (NetWorkStateUtils.isWifi(this)) {
                debugInfo += "network type: wifi\r\n";
                debugInfo += "wifi ssid: " + (NetWorkStateUtils.getWifiSsid(this)) + "\r\n";
                debugInfo += "wifi rssi: " + (NetWorkStateUtils.getWifiRssi(this)) + "\r\n";
            }
        } else {
            // Without a network, only this single line is added and no type details are queried.
            debugInfo += "network is not available\r\n";
        }
        return debugInfo;
    }

    private void showDebugInfo() {
        TextView textView = findViewById(R.id.tv_info);
        // ScrollingMovementMethod lets the long report scroll inside the TextView.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setText(buildDebugInfo());
        try {
            throwTestCrash();
        } catch (Exception e) {
            // The exception is reported without crashing the app, and the success toast is shown
            // as soon as postCatchedException returns.
            CrashReport.postCatchedException(e);
            ToastUtils.show(this, "诊断日志上传成功!");
        }
    }

    // Treated as obfuscated unless a method still carries the name "isProguard".
    private boolean isObfuscated() {
        Method[] methods = DebugActivity.class.getDeclaredMethods();
        for (Method method : methods) {
            if (TextUtils.equals(method.getName(), "isProguard")) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        // Showing the info also triggers the upload, so every opening of this screen sends one
        // report.
        showDebugInfo();
    }
}
