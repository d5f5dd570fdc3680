/*
 * Describes an activity's prize: its kind and the page or activity it points to.
 */
package com.allalix.yxrequest.activities.entity

import java.io.Serializable

/**
 * A prize of an activity: its kind and the page it opens.
 */
data class Prize(
    var type: PrizeType? = null,
    var activityUrl: String? = null,
    var activityId: String? = null
) : Serializable {
    /**
     * The kinds of prize a type field can hold.
     */
    enum class PrizeType { RawHtml, CommonHtml, Coupon, TasteUpgrade, Native }
}
