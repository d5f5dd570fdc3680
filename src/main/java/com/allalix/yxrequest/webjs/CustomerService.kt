package com.allalix.yxrequest.webjs

import java.io.Serializable

/**
 * A WeChat customer service chat a page opens: the company id and the chat's address.
 */
data class CustomerService(
    var corpid: String? = null,
    var url: String? = null
) : Serializable
