package com.allalix.yxrequest.config.entity

import java.io.Serializable

/**
 * The linked student's school settings.
 */
data class SchoolConfig(
    var schoolId: String? = null,
    var schoolName: String? = null
) : Serializable
