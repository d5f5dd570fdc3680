package com.allalix.yxrequest.workplan.entity

import java.io.Serializable

/**
 * A task of today's study plan; sign -1 is not done yet.
 */
data class ScheduleBean(
    var _id: String? = null,
    var title: String? = null,
    var startTime: String? = null,
    var endTime: String? = null,
    var sign: Int = -1
) : Serializable
