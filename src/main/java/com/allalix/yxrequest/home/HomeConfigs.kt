/*
 * Carries one module's home screen layout: free-form configs keyed by name, plus titled blocks
 * that each hold titled links.
 */
package com.allalix.yxrequest.home

import java.io.Serializable

/**
 * The home screen's settings for the module in use.
 */
data class HomeConfigs(
    var module: String? = null,
    var configs: Map<String, Any>? = null,
    var content: List<Content>? = null
) : Serializable {
    /** A block of the home screen and its entries. */
    data class Content(var title: String? = null, var items: List<ItemsXX> = listOf()) : Serializable {
        data class ItemsXX(var title: String? = null, var url: String? = null) : Serializable
    }
}
