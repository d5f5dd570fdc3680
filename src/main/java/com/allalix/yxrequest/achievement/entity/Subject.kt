package com.allalix.yxrequest.achievement.entity

import java.io.Serializable

/**
 * A subject's score in an exam; color is filled in from the subject infos.
 */
data class Subject(
    var name: String? = null,
    var score: String? = null,
    var color: String? = null
) : Serializable
