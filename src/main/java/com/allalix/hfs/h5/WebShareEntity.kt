package com.allalix.hfs.h5

import java.io.Serializable

/**
 * What a page asks to share: texts, picture and link, or a screenshot of the page when isSreenShot
 * is "true".
 */
data class WebShareEntity(
    var title: String? = null,
    var content: String? = null,
    var picture: String? = null,
    var url: String? = null,
    var isSreenShot: String? = null
) : Serializable
