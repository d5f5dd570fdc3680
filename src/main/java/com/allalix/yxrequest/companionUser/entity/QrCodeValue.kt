/*
 * Serializable holder of a QR code's bind flag, optional Children and token.
 */
package com.allalix.yxrequest.companionUser.entity

import java.io.Serializable

data class QrCodeValue(

        var isBind: Boolean = false,

        var children: Children? = null,

        var token: String = ""//二维码中的token

): Serializable
