package com.allalix.yxrequest.payments.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * What a page asks to buy: the kind of purchase (1: wrong-question book of a joint exam, else
 * homework), the good, its price and whether study coins may pay for it.
 */
open class BasePayReq(
    var payType: Int = 0,
    var goodNo: String? = null,
    var price: Float = 0f,
    @SerializedName("canUseCoin") var isCanUseCoin: Boolean = false
) : Serializable
