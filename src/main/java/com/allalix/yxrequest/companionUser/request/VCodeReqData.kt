package com.allalix.yxrequest.companionUser.request

import java.io.Serializable

/**
 * A phone and the SMS code sent to it.
 */
data class VCodeReqData(
    var phone: String = "",
    var code: String = ""
) : Serializable
