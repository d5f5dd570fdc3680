package com.allalix.yxdnaui

import android.app.Dialog
import android.content.Context
import android.view.View

/**
 * A dialog built by a block: the block sets its content, then show() opens it.
 */
open class NewDialog(val context: Context) {
    val dialog = Dialog(context)

    fun setContentView(view: View) {
        dialog.setContentView(view)
    }

    fun show(): NewDialog {
        dialog.show()
        return this
    }
}

/** A dialog whose whole content the block supplies. */
fun customDialog(context: Context, block: NewDialog.() -> Unit): NewDialog = NewDialog(context).apply(block)
