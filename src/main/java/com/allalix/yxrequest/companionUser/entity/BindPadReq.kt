/*
 * Body sent by bindPad; fields default to empty strings and null.
 */
package com.allalix.yxrequest.companionUser.entity

import java.io.Serializable

data class BindPadReq(
    var childId: String = "",
    var deviceId: String = "",
    var deviceInfo: DeviceInfo? = null
) : Serializable
