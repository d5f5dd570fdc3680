package com.allalix.yxrequest.payments.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An order ready to pay: the order string for Alipay, or the arguments of a WeChat Pay request.
 * paid is true when nothing is left to pay (the order was covered by study coins).
 */
data class PaymentsResult(
    var orderNo: String? = null,
    var price: Float = 0f,
    var paid: Boolean = false,
    var alipayArg: String? = null,
    var appid: String? = null,
    var partnerid: String? = null,
    var prepayid: String? = null,
    var noncestr: String? = null,
    var timestamp: String? = null,
    @SerializedName("package") var packageValue: String? = null,
    var sign: String? = null
) : Serializable
