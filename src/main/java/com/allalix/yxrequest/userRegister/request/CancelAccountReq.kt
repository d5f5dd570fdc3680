package com.allalix.yxrequest.userRegister.request

import java.io.Serializable

/**
 * A request to abolish the account, with the reason the user gave.
 */
data class CancelAccountReq(
    var reason: String? = null
) : Serializable
