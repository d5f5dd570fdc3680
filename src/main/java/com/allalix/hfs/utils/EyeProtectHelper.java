/*
 * Keeps one app-wide instance whose filterView field holds the state: it is non-null exactly while
 * the overlay view is attached. open adds a full-screen coloured view through WindowManager, close
 * removes it, and isOpen just checks the field.
 */
package com.allalix.hfs.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.allalix.hfs.HfsApp;

/**
 * The eye-protection mode: a warm, translucent filter laid over the whole screen (an overlay
 * window, so it stays over every app screen), let through by touches.
 */
public class EyeProtectHelper {
    /** The filter's colour: amber at about a fifth opacity. */
    static final int FILTER_COLOR = 0x33FF9800;
    private static EyeProtectHelper instance;
    private final Context context;
    private View filterView;

    private EyeProtectHelper(Context context) {
        // Uses the application context so the singleton holds no Activity. The fallback covers a
        // context whose getApplicationContext is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized EyeProtectHelper getInstance() {
        if (instance == null) {
            instance = new EyeProtectHelper(HfsApp.getInstance());
        }
        return instance;
    }

    public boolean isOpen() {
        return filterView != null;
    }

    /** Lays the filter over the screen; needs the overlay permission. */
    public void open() {
        // Opening twice, or opening without the overlay permission, does nothing.
        if (filterView != null || !OverlayPermissionUtil.hasPermission(context)) {
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View view = new View(context);
        view.setBackgroundColor(FILTER_COLOR);
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for overlay windows, and older
        // versions take TYPE_SYSTEM_ALERT. NOT_TOUCHABLE passes touches through, NOT_FOCUSABLE
        // leaves key input to the app below, and TRANSLUCENT keeps the alpha.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        try {
            wm.addView(view, lp);
            // Set only after addView succeeds, so a failed add leaves isOpen false and open can be
            // tried again.
            filterView = view;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Takes the filter away. */
    public void close() {
        if (filterView == null) {
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.removeView(filterView);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Cleared even when removeView throws, so isOpen reports false afterwards.
        filterView = null;
    }
}
