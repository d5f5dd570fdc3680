/*
 * Builds dialogs with a configuration block. NewDialog wraps one platform Dialog and forwards
 * content, lookups and dismissal to it. AfdDialog assembles a fixed layout in its constructor: a
 * title that stays hidden until it is given text, the message, and a button row. The builder
 * functions construct a dialog, run the caller's block on it and return it unshown, so the caller
 * must still call show().
 */
package com.allalix.yxdnaui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A dialog built by a block: the block sets its content, then show() opens it.
 */
open class NewDialog(val context: Context) {
    /**
     * Created together with the wrapper; every member below acts on this one Dialog.
     */
    val dialog = Dialog(context)

    fun setContentView(view: View) {
        dialog.setContentView(view)
    }

    /**
     * Finds views only after setContentView has run. T is taken from the type the caller expects.
     */
    fun <T : View> findViewById(id: Int): T = dialog.findViewById(id)

    fun setOnDismissListener(listener: (DialogInterface) -> Unit) {
        // Dialog keeps a single dismiss listener, so each call replaces the one set before it.
        dialog.setOnDismissListener { listener(it) }
    }

    /**
     * Returning this lets a call chain like dialog1a(ctx) { ... }.show() keep the dialog for later
     * use.
     */
    fun show(): NewDialog {
        dialog.show()
        return this
    }
}

/** A dialog whose whole content the block supplies. */
fun customDialog(context: Context, block: NewDialog.() -> Unit): NewDialog = NewDialog(context).apply(block)

/**
 * A message dialog: an optional title, the content, and buttons in the order they are added
 * (side by side, or stacked one above the other). Each button's dismiss flag says whether a tap
 * also closes the dialog.
 */
class AfdDialog(context: Context, private val stacked: Boolean) : NewDialog(context) {
    private val titleView = TextView(context).apply {
        textSize = 17f
        setTypeface(typeface, Typeface.BOLD)
        gravity = Gravity.CENTER
        visibility = View.GONE
    }
    private val contentView = TextView(context).apply {
        textSize = 15f
        gravity = Gravity.CENTER
    }
    private val buttons = LinearLayout(context).apply {
        // stacked picks vertical or horizontal here, and addButton gives the buttons matching
        // layout params.
        orientation = if (stacked) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
    }

    init {
        // 20 dp in pixels; at density 3 that is 60, giving a bottom padding of 30, a message
        // margin of 30 and a button-row margin of 60.
        val pad = (20 * context.resources.displayMetrics.density).toInt()
        // addView gives each child LinearLayout.LayoutParams, which the margin casts just below
        // depend on.
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad / 2)
            addView(titleView)
            addView(contentView)
            addView(buttons)
        }
        (contentView.layoutParams as LinearLayout.LayoutParams).topMargin = pad / 2
        (buttons.layoutParams as LinearLayout.LayoutParams).topMargin = pad
        // Dialog accepts window features only before content is added, so this call must come
        // before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(root)
    }

    fun setDialogTitle(title: String) {
        titleView.text = title
        // An empty title hides the title view again, so setting "" removes a title set earlier.
        titleView.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
    }

    fun setContent(content: String) {
        contentView.text = content
    }

    fun setCancelable(cancelable: Boolean) {
        dialog.setCancelable(cancelable)
        // One flag controls both the back key and a tap outside the dialog.
        dialog.setCanceledOnTouchOutside(cancelable)
    }

    /** A confirming button whose action also learns which button it was (BUTTON_POSITIVE). */
    fun positiveButtonWithView(text: String, dismiss: Boolean, action: (DialogInterface, Int) -> Unit) {
        // The action receives the dialog itself together with BUTTON_POSITIVE.
        addButton(text, dismiss, true) { action(dialog, DialogInterface.BUTTON_POSITIVE) }
    }

    fun positiveButton(text: String, dismiss: Boolean, action: (DialogInterface) -> Unit) {
        addButton(text, dismiss, true) { action(dialog) }
    }

    fun negativeButton(text: String, dismiss: Boolean, action: (DialogInterface) -> Unit) {
        addButton(text, dismiss, false) { action(dialog) }
    }

    // Buttons are appended in call order, so the first button added appears first, leftmost or on
    // top.
    private fun addButton(text: String, dismiss: Boolean, positive: Boolean, action: () -> Unit) {
        val button = Button(context).apply {
            this.text = text
            setTextColor(if (positive) 0xFFFF8000.toInt() else 0xFF666666.toInt())
            setOnClickListener {
                // When dismiss is true, the dialog closes before the action runs. When it is
                // false, the dialog stays open and the action must close it.
                if (dismiss) dialog.dismiss()
                action()
            }
        }
        val lp = if (stacked) {
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            // Width 0 with weight 1 splits the row evenly; two buttons take half each.
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        }
        buttons.addView(button, lp)
    }
}

/** A message with buttons side by side (cancel, confirm). */
fun dialog1a(context: Context, block: AfdDialog.() -> Unit): AfdDialog = AfdDialog(context, false).apply(block)

/** A titled message with its buttons side by side. */
fun dialog1b(context: Context, block: AfdDialog.() -> Unit): AfdDialog = AfdDialog(context, false).apply(block)

/** A message with a choice of actions stacked one above the other. */
fun dialog2a(context: Context, block: AfdDialog.() -> Unit): AfdDialog = AfdDialog(context, true).apply(block)
