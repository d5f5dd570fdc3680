/*
 * Serializable pairing of a user id with optional selfStudy ModuleInfo; both default to null.
 */
package com.allalix.yxrequest.config.entity

import java.io.Serializable

data class ModuleConfig(
        var userId : String? = null,
        var selfStudy: ModuleInfo? = null
):Serializable
