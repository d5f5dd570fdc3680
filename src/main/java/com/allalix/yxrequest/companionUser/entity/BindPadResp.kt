/*
 * Payload of bindPad's response, holding device and child ids.
 */
package com.allalix.yxrequest.companionUser.entity

import java.io.Serializable

data class BindPadResp(
    var deviceId: String = "",
    var childId: String = ""
) : Serializable
