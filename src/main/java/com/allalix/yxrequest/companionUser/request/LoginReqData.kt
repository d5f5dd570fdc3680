package com.allalix.yxrequest.companionUser.request

import java.io.Serializable

/**
 * The carrier token of a one-click login.
 */
data class LoginReqData(
    var loginToken: String = ""
) : Serializable
