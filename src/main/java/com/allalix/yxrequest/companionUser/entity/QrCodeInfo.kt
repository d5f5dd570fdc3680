package com.allalix.yxrequest.companionUser.entity

import java.io.Serializable

/**
 * @param deviceId 设备id
 * @param storage 设备存储大小
 * @param osVersion 操作系统版本
 * @param appVersion 应用版本
 * @param deviceName 设备名称
 */

data class QrCodeInfo (
        var deviceId:String? = null,
        var storage:String? = null,
        var osVersion:String? = null,
        var appVersion :String? = null,
        var deviceName:String? = null,
        var studentId:String? = null
):Serializable
