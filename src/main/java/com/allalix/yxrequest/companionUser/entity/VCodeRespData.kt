package com.allalix.yxrequest.companionUser.entity

import java.io.Serializable

/**
 * The answer to a code request: the phone the code was sent to.
 */
data class VCodeRespData(
    var phone: String? = null
) : Serializable
