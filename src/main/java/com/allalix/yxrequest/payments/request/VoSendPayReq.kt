package com.allalix.yxrequest.payments.request

import java.io.Serializable

/**
 * An order to create: the good (type and number), a note describing it, and whether study coins
 * pay for it (UseStudyCoin).
 */
data class VoSendPayReq(
    var note: Any? = null,
    var goodType: Int = 0,
    var goodNo: String? = null,
    var useStudyCoin: Int = 0
) : Serializable
