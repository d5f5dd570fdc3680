package com.allalix.yxrequest.imageServ.entity

import java.io.Serializable

/**
 * A file to store: its key, its content in base64 and the type of its content.
 */
data class UploadReq(
    var key: String? = null,
    var data: String? = null,
    var contentType: String? = null
) : Serializable
