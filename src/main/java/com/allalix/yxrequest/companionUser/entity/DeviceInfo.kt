package com.allalix.yxrequest.companionUser.entity

import java.io.Serializable

/**
 * @param model 设备型号
 * @param storage 设备存储大小
 * @param osVersion 操作系统版本
 * @param appVersion 应用版本
 *
 */

data class DeviceInfo (
     var model : String = "",
     var storage:String = "",
     var osVersion:String = "",
     var appVersion :String = ""): Serializable
