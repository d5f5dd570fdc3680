package com.allalix.yxrequest.companionUser.request

import java.io.Serializable

/**
 * The grade the user studies in.
 */
data class BookProfile(
    var grade: String? = null
) : Serializable
