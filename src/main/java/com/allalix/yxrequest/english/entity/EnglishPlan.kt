package com.allalix.yxrequest.english.entity

import java.io.Serializable

/**
 * Today's English words: planned, done and still to do.
 */
data class EnglishPlan(
    var todayPlan: Int? = null,
    var todayDone: Int? = null,
    var todayUndo: Int? = null
) : Serializable
