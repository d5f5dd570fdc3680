/*
 * Child record; every field is required and non-null, and deviceInfo is held as a String.
 */
package com.allalix.yxrequest.companionUser.entity

import java.io.Serializable

data class Children(
    val _id: String,
    val _schemaid: Int,
    val childId: String,
    val ctime: String,
    val deviceId: String,
    val deviceInfo: String
) : Serializable
