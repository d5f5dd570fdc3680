package com.allalix.hfs.room.common.entities

/**
 * An account that logged in on this device.
 */
data class AccountDb(
    val account: String,
    val password: String,
    val loginTime: Long,
    val autoLogin: Boolean,
    val loginType: Int,
    val extra: String?,
    val userId: String?
)
