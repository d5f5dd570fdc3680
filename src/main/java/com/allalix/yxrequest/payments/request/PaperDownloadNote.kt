package com.allalix.yxrequest.payments.request

import java.io.Serializable

/**
 * The note of a paper download order: the paper bought.
 */
data class PaperDownloadNote(
    var paper_id: String? = null
) : Serializable
