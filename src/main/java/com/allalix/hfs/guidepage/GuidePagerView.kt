/*
 * setup lays the given views in one row inside the scroll view, and onOverScrolled watches for a
 * clamp at the right end.
 */
package com.allalix.hfs.guidepage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

/**
 * Guide pages side by side, one screen wide each; scrolling past the last page runs onFinish.
 */
class GuidePagerView(context: Context) : HorizontalScrollView(context) {
    private val pages = LinearLayout(context)
    private var onFinish: (() -> Unit)? = null

    init {
        isHorizontalScrollBarEnabled = false
        // The row wraps its content, so its width is the sum of the page widths that setup sets.
        addView(pages, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun setup(views: List<View>, onFinish: () -> Unit) {
        this.onFinish = onFinish
        val width = resources.displayMetrics.widthPixels
        pages.removeAllViews()
        // removeAllViews runs first, so setup can run again and replace the pages; each page's
        // width is the screen width at setup time.
        views.forEach { pages.addView(it, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)) }
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        // clampedX with scrollX > 0 means the right end. Example: 3 pages of 1080 px in a view
        // 1080 px wide scroll at most 2160, and a push past that gives clampedX with 2160, so
        // onFinish runs. A clamp at the left edge has scrollX 0. onFinish is cleared after it
        // runs, so it fires once per setup.
        if (clampedX && scrollX > 0) {
            onFinish?.invoke()
            onFinish = null
        }
    }

    class ChildFactory {
        fun createViews(context: Context, vararg layouts: Int): List<View> {
            val inflater = LayoutInflater.from(context)
            // Inflated with no parent, so each layout's root layout_width and layout_height are
            // dropped; setup supplies the page size instead.
            return layouts.map { inflater.inflate(it, null, false) }
        }
    }
}
