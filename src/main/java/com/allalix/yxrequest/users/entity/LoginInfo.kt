package com.allalix.yxrequest.users.entity

import java.io.Serializable

/**
 * The ids of the logged-in user kept between starts.
 */
data class LoginInfo(
    var userId: String? = null,
    var studentId: String? = null,
    var fdToken: String? = null
) : Serializable
