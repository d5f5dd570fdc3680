package com.allalix.yxrequest.payments.entity

import java.io.Serializable

/**
 * The outcome of a payment told to the page: (0, 0) paid, (-2, -2) cancelled, (-1, code) failed
 * with the payment SDK's code.
 */
data class PayH5Callback(
    var status: Int = 0,
    var code: Int = 0
) : Serializable
