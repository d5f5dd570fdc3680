package com.allalix.yxrequest.home

import java.io.Serializable

/**
 * The home screen's settings for the module in use.
 */
data class HomeConfigs(
    var module: String? = null,
    var configs: Map<String, Any>? = null
) : Serializable
