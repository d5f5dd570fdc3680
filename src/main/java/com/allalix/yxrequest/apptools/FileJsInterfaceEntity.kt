/*
 * Carries a file passed in from a web page, with its content and the place it should go.
 */
package com.allalix.yxrequest.apptools

import java.io.Serializable

/**
 * A file a page hands to the app: its name and extension, its content in base64, and where it
 * goes (target 2: QQ, 4: WeChat, anything else: stays on the device).
 */
data class FileJsInterfaceEntity(
    var name: String? = null,
    var extension: String? = null,
    var data: String? = null,
    var target: Int = 0
) : Serializable {
    /**
     * Returns true for both null and empty data.
     */
    fun dataIsEmpty(): Boolean = data.isNullOrEmpty()
}
