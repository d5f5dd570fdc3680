package com.allalix.yxrequest.apptools

import java.io.Serializable

/**
 * Marks the questions of an exported PDF as exported.
 */
data class ExportTagReq(
    var qids: List<String>? = null
) : Serializable
