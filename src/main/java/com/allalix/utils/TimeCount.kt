/*
 * Drives a countdown on a TextView. On each tick it writes the seconds left, rounded up, into
 * countingFormat; when the countdown ends it writes idleText. After either update it notifies an
 * optional listener. The listener is set separately, after construction.
 */
package com.allalix.utils

import android.os.CountDownTimer
import android.widget.TextView

/**
 * Counts down on a button: while counting it shows countingFormat with the seconds left, at the
 * end idleText.
 */
class TimeCount(
    millisInFuture: Long,
    countDownInterval: Long,
    private val textView: TextView,
    private val countingFormat: String,
    private val idleText: String
) : CountDownTimer(millisInFuture, countDownInterval) {

    interface OnTimeListener {
        fun onTimeTick()
        fun onTimeFinish()
    }

    private var listener: OnTimeListener? = null

    fun setOnTimeListener(listener: OnTimeListener) {
        this.listener = listener
    }

    override fun onTick(millisUntilFinished: Long) {
        // Adding 999 rounds the seconds up, so 59001 ms shows 60 and 59000 ms shows 59.
        // countingFormat must take one Long argument, such as %d.
        textView.text = String.format(countingFormat, (millisUntilFinished + 999) / 1000)
        // With no listener set, only the text changes.
        listener?.onTimeTick()
    }

    override fun onFinish() {
        textView.text = idleText
        listener?.onTimeFinish()
    }
}
