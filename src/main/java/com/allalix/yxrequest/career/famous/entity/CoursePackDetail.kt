package com.allalix.yxrequest.career.famous.entity

import java.io.Serializable

/** A course pack: its id, subject and where its video was left off (ms). */
data class CoursePackDetail(
    var id: String? = null,
    var subject: String? = null,
    var seekTime: Long = 0
) : Serializable
