package com.allalix.yxrequest.system.entity

import java.io.Serializable

/**
 * A feature entry of the home screen: its module, whether it shows, and an update badge of a
 * version.
 */
data class ModuleFunctionData(
    var module: String = "",
    var title: String = "",
    var icon: String = "",
    var url: String = "",
    var isShow: Boolean = true,
    var hasUpdate: Boolean = false,
    var updateIcon: String = "",
    var version: String = ""
) : Serializable
