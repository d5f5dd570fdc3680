package com.allalix.yxrequest.payments.entity

import java.io.Serializable

/**
 * What the account holds: money in yuan and study coins.
 */
data class AccountBalance(
    var balance: Double = 0.0,
    var studyCoin: Int = 0
) : Serializable
