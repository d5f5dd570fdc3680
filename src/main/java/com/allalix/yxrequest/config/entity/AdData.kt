package com.allalix.yxrequest.config.entity

import java.io.Serializable

/**
 * One ad: its picture and the page it opens.
 */
data class AdData(
    var _id: String? = null,
    var picUrl: String? = null,
    var url: String? = null
) : Serializable
