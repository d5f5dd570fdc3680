package com.allalix.yxrequest.homepage.entity

import java.io.Serializable

/**
 * The student's study time in minutes: today and in all.
 */
data class LearnTime(
    var todayMinutes: Int? = null,
    var totalMinutes: Int? = null
) : Serializable
