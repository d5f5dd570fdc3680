/*
 * Bridges the push library to the app. Opening from a notification restarts the task at the splash
 * route with a flag marking the push origin. Push payloads are converted to JSON text and passed
 * on to the shared push-data handler.
 */
package com.zenbelor.aicoach.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.allalix.hfs.push.JPushIntentUtil;
import com.allalix.push.PushHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class PushHandlerIml implements PushHandler {

    @SuppressLint("WrongConstant")
    @Override
    public void openSplash(Context context) {
        // The two flags clear the existing task before showing splash, and isJPushFlag tells the
        // splash screen that the launch came from a push.
        ARouter.getInstance()
                .build("/app/splash")
                .withBoolean("isJPushFlag",true)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation();
    }

    @Override
    public void handlePushMessage(@NotNull Context context, @Nullable JSONObject jsonObject) {
        // A null payload is dropped without any further handling.
        if (jsonObject != null) {
            JPushIntentUtil.handlePushData(context, jsonObject.toString());
        }
    }
}
