/*
 * A horizontal title bar made of a back icon and a title text. Tapping the icon finishes the
 * hosting Activity. The getters let screens restyle either view or replace the click handler.
 */
package com.allalix.yxdnaui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A title bar: a back icon that closes the screen, and the title.
 */
class YxTitleBar1b @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val leftIcon = ImageView(context)
    private val title = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        leftIcon.setImageResource(android.R.drawable.ic_media_previous)
        // Only an Activity context is finished; a wrapped context makes the tap do nothing.
        leftIcon.setOnClickListener { (context as? Activity)?.finish() }
        title.textSize = 18f
        addView(leftIcon)
        addView(title)
    }

    fun getLeftIconView(): ImageView = leftIcon

    fun getTitleView(): TextView = title
}
