package com.allalix.yxrequest.webjs

import java.io.Serializable

/**
 * The rating popup a page asks to show.
 */
data class RateData(
    var _id: String? = null
) : Serializable
