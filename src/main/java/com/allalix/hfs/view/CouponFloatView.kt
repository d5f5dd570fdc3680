/*
 * Shows a coupon banner whose name text has its discount value enlarged and coloured, next to a
 * live hours:minutes:seconds countdown. Callers set the optional end listener, then call
 * showCoupon, which cancels any running timer, fills the name and starts a one-second
 * CountDownTimer. Each tick rewrites the time text. When the timer finishes, the banner hides and
 * the listener runs.
 */
package com.allalix.hfs.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.allalix.hfs.R
import com.allalix.utils.CommonUtils

class CouponFloatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var onEndListener: (() -> Unit)? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Hours are not wrapped at 24, so 100 hours prints as "100:00:00".
     */
    private var timeFormat = "%02d:%02d:%02d"
    private var nameView:TextView? = null
    private var timeView:TextView? = null
    private var containerLayout:ConstraintLayout? = null
    init {
        initViews()
    }

    @SuppressLint("MissingInflatedId")
    private fun initViews() {
        // With attachToRoot true the inflated children join this layout. The lookups below are
        // nullable, so later updates quietly do nothing if an id is not found.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_float_coupon, this, true)
        nameView = view.findViewById(R.id.tvName)
        timeView = view.findViewById(R.id.tvTime)
        containerLayout = view.findViewById(R.id.container)
    }

    fun cancelTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    fun setOnCountDownEndListener(listener: () -> Unit) {
        this.onEndListener = listener
    }

    fun showCoupon(name: String, discount: Float, time: Long) {
        // Cancelling first means at most one timer drives the banner, so an earlier countdown
        // cannot overwrite the time or fire the end listener after a new coupon is shown.
        cancelTimer()
        // A non-positive time hides the banner and starts no timer, so the end listener is not
        // invoked in this case.
        if (time<=0){
            containerLayout?.visibility = View.GONE
            return
        }
        containerLayout?.visibility = View.VISIBLE
        // The discount is scaled by 10 before display: 0.75 becomes 7.5 and shows "7.5", while 0.5
        // becomes 5.0 and shows "5".
        val discountText = formatValue(discount*10)
        // "$" in the name is the placeholder for the value
        val str = name.replace("$",discountText)

        val spannableString = SpannableString(str)
        // This is the first match. If the name has no "$" and does not already contain those
        // digits, the result is -1 and the text appears unstyled.
        val startIndex = str.indexOf(discountText)

        if (startIndex >= 0) {
            spannableString.setSpan(
                AbsoluteSizeSpan(CommonUtils.sp2px(14f)),
                startIndex,
                startIndex + discountText.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#E8FF00")),
                startIndex,
                startIndex + discountText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        nameView?.text = spannableString

        // The full remaining time is counted down, with a tick every 1000 ms.
        countDownTimer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                updateTimeText(millisUntilFinished)
            }

            // onTick is not guaranteed to report zero, so the display is forced to 00:00:00 before
            // the banner hides.
            override fun onFinish() {
                updateTimeText(0)

                containerLayout?.visibility = View.GONE

                onEndListener?.invoke()
            }
        }
        countDownTimer?.start()
    }

    private fun formatValue(value: Float): String {
        // A zero remainder after "% 1" marks a whole number, which is printed without its ".0".
        return if (value % 1 == 0f) {
            value.toInt().toString()
        } else {
            value.toString()
        }
    }

    private fun updateTimeText(millisUntilFinished: Long) {
        // Integer division truncates: 3725999 ms gives 3725 s, which is 1 h, 2 min and 5 s and
        // prints "01:02:05".
        val totalSeconds = (millisUntilFinished / 1000).toInt()
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60

        val formatted = String.format(timeFormat, hours, minutes, seconds)
        timeView?.text = formatted
    }
}
