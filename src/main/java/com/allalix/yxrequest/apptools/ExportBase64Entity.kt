package com.allalix.yxrequest.apptools

import java.io.Serializable

/**
 * The wrong-question PDF a page exports: url is a data URL ("...base64,<data>"), pdfName the file
 * name without ".pdf", isUpload true to save it in the upload folder, qids the questions it holds.
 */
data class ExportBase64Entity(
    var url: String = "",
    var pdfName: String? = null,
    var isUpload: Boolean = false,
    var qids: List<String>? = null
) : Serializable
