/*
 * Builds the dialog once in the constructor; bindPopup must run before show so the picture and the
 * tap target are set. Tapping the image or the × both go through dismiss, so the dismiss listener
 * is the one place the coupon is handed on.
 */
package com.zenbelor.aicoach.homepage

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.widget.ImageView
import com.allalix.hfs.HfsApp
import com.allalix.utils.GlideUtil
import com.allalix.yxrequest.config.entity.AdData
import com.allalix.yxrequest.popup.entity.Popup
import com.zenbelor.aicoach.R

/**
 * The home pop-up's picture over the screen: a tap opens its page, × closes it. With action type 1
 * its coupon (text, discount, time left in ms) is handed on when it closes, while the coupon lasts.
 */
class HomeAdPopupWindow(
    private val activity: Activity,
    private val actionType: Int,
    private val onCoupon: (String, Float, Long) -> Unit
) {
    private val dialog = Dialog(activity, R.style.Dialog)
    private val view = LayoutInflater.from(activity).inflate(R.layout.dialog_home_popup, null, false)
    private var popup: Popup? = null

    init {
        dialog.setContentView(view)
        view.findViewById<ImageView>(R.id.ivPopupClose).setOnClickListener { dialog.dismiss() }
        dialog.setOnDismissListener {
            // With no bound popup, nothing is handed on.
            val extra = popup?.extra ?: return@setOnDismissListener
            // Time left in ms: an expireTime 10000 ms past now gives left 10000, while an expired
            // or unset (0) time gives a negative value and no coupon.
            val left = extra.expireTime - System.currentTimeMillis()
            if (actionType == 1 && left > 0) onCoupon(extra.couponName ?: "", extra.discount, left)
        }
    }

    fun bindPopup(popup: Popup) {
        this.popup = popup
        val image = view.findViewById<ImageView>(R.id.ivPopupImage)
        GlideUtil.loadImage(activity, popup.picUrl, image)
        image.setOnClickListener {
            val ad = AdData(popup._id, popup.picUrl, popup.url)
            // Wraps the popup as AdData so the shared ad handler picks the intent; a null intent
            // opens nothing, yet the dialog still closes.
            HfsApp.getInstance().intentHelp.getAdHandler(activity, ad).getIntent(activity, ad)?.let { activity.startActivity(it) }
            dialog.dismiss()
        }
    }

    fun show() {
        if (!activity.isFinishing) dialog.show()
    }
}
