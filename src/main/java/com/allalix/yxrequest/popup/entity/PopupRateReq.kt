package com.allalix.yxrequest.popup.entity

import java.io.Serializable

/**
 * The user's answer to a rating popup: the popup and the stars given.
 */
data class PopupRateReq(
    var popupId: String? = null,
    var score: Int = 0
) : Serializable
