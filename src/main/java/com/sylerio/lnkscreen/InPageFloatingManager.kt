/*
 * Adds the floating button to an activity's decor view and removes it, finding it by a fixed tag,
 * and hands it to FloatingWindowManager for dragging.
 */
package com.sylerio.lnkscreen

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.widget.FrameLayout

/**
 * The floating settings button inside the current screen: tapping it opens SystemSettingsActivity.
 */
object InPageFloatingManager {
    private const val TAG = "lnkscreen_floating_button"

    fun attach(activity: Activity) {
        // The cast throws if a window's decor view is not a FrameLayout.
        val decor = activity.window.decorView as FrameLayout
        // The tag check stops a repeated attach to the same screen from adding a second button.
        if (decor.findViewWithTag<FloatingButtonView>(TAG) != null) return
        val button = FloatingButtonView(activity) {
            activity.startActivity(Intent(activity, SystemSettingsActivity::class.java))
        }
        button.tag = TAG
        decor.addView(button, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.END or Gravity.CENTER_VERTICAL))
        // Only the most recently attached button is dragged, because a newer attach replaces this
        // reference.
        FloatingWindowManager.button = button
    }

    fun detach(activity: Activity) {
        val decor = activity.window.decorView as FrameLayout
        decor.findViewWithTag<FloatingButtonView>(TAG)?.let {
            decor.removeView(it)
            // Clears the shared reference only while it still points at this button, so detaching
            // an older screen keeps a newer screen's button.
            if (FloatingWindowManager.button === it) FloatingWindowManager.button = null
        }
    }
}
