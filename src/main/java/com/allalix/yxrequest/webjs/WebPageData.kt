package com.allalix.yxrequest.webjs

import java.io.Serializable

/**
 * A web page a page asks to share: its title, description and address.
 */
data class WebPageData(
    var title: String? = null,
    var descr: String? = null,
    var webpageUrl: String? = null
) : Serializable
