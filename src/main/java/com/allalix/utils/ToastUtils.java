/*
 * Shows a short toast from any thread by posting it to the main looper.
 */
package com.allalix.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows a short toast from any thread.
 */
public class ToastUtils {
    public static void show(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Context app = context.getApplicationContext();
        // The application context keeps the toast from holding a screen that may close before the
        // post runs.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, message, Toast.LENGTH_SHORT).show());
    }
}
