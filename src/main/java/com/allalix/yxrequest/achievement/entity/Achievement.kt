package com.allalix.yxrequest.achievement.entity

import java.io.Serializable

/**
 * One exam result of the student: totals, ranks and the subjects' scores. scoreType 1 is a total
 * score, 2 letter grades (A-D).
 */
data class Achievement(
    var name: String? = null,
    var date: Long? = null,
    var classRank: String? = null,
    var gradeRank: String? = null,
    var scoreType: Int? = null,
    var score: String? = null,
    var subjects: List<Subject>? = null
) : Serializable
