/*
 * Holds the one floating button shared by all screens. It moves the button through translation
 * only, so its layout position stays fixed while its drawn position changes.
 */
package com.sylerio.lnkscreen

import android.view.View

/**
 * Moves the floating button inside its screen while it is dragged, and lays it against the
 * nearer side when the drag ends.
 */
object FloatingWindowManager {
    var button: View? = null

    /** Moves the button by (dx, dy) within its parent; false when there is no button to move. */
    fun moveBy(dx: Float, dy: Float): Boolean {
        val view = button ?: return false
        val parent = view.parent as? View ?: return false
        // Keeps the drawn edges inside the parent, with translation running from -left to
        // parent.width - right; for example, left 900 and right 1000 in a 1080-wide parent allow
        // -900..80.
        view.translationX = (view.translationX + dx).coerceIn(-view.left.toFloat(), (parent.width - view.right).toFloat())
        view.translationY = (view.translationY + dy).coerceIn(-view.top.toFloat(), (parent.height - view.bottom).toFloat())
        return true
    }

    fun onDragEnd() {
        val view = button ?: return
        val parent = view.parent as? View ?: return
        val centerX = view.left + view.translationX + view.width / 2f
        // Compares the drawn center with the parent's middle and snaps the button flush to the
        // left or the right edge.
        view.translationX = if (centerX < parent.width / 2f) -view.left.toFloat() else (parent.width - view.right).toFloat()
    }
}
