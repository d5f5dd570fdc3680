package com.allalix.yxrequest.popup.entity

import java.io.Serializable

/**
 * A pop-up of the home screen. type "rating" asks for stars, "activity" is an activity notice,
 * any other shows the picture; extra.actionType 1 leaves a coupon float after it.
 */
data class Popup(
    var _id: String = "",
    var type: String? = null,
    var picUrl: String? = null,
    var url: String? = null,
    var extra: Extra = Extra()
) : Serializable {
    /** The coupon: its text ("$" is the discount), discount (0.8 = 8折) and the end time in ms. */
    data class Extra(
        var actionType: Int = 0,
        var couponName: String? = null,
        var discount: Float = 0f,
        var expireTime: Long = 0L
    ) : Serializable
}
