package com.allalix.yxrequest.tikuApi.entity

import java.io.Serializable

/**
 * Where a paper's file can be downloaded, and the file name to keep it under.
 */
data class PaperDownloadUrl(
    var url: String? = null,
    var fileName: String? = null
) : Serializable
