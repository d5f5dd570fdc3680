package com.allalix.yxrequest.apptools

import java.io.Serializable

/**
 * How many wrong-question exports the user has left (-1: no limit, a member).
 */
data class RemainRightResult(
    var remainTime: Long = 0
) : Serializable
