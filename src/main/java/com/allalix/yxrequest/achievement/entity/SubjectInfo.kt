package com.allalix.yxrequest.achievement.entity

import java.io.Serializable

/**
 * A subject and the colour it is drawn in.
 */
data class SubjectInfo(
    var subject: String? = null,
    var color: String? = null
) : Serializable
