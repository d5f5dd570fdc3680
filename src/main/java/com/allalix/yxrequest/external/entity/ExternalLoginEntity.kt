package com.allalix.yxrequest.external.entity

import java.io.Serializable

/**
 * The answer to a login with an outside authorisation id; seesionId comes with code 3001.
 */
data class ExternalLoginEntity(
    var fdToken: String? = null,
    var studentId: String? = null,
    var userId: String? = null,
    var seesionId: String? = null
) : Serializable
