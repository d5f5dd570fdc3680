/*
 * Keeps the account's id, phone and nick together with its linked students, each with an isSelect
 * flag that defaults to false.
 */
package com.allalix.yxrequest.userCenter.entity

import java.io.Serializable

/**
 * The user info as the user centre sees it: the students linked to the account.
 */
data class UserSnapshot(
    var id: String? = null,
    var phone: String? = null,
    var nick: String? = null,
    var linkedStudent: List<LinkedStudentBean>? = null
) : Serializable {
    data class LinkedStudentBean(
        var studentId: String? = null,
        var name: String? = null,
        var studentNo: String? = null,
        var isSelect: Boolean = false
    ) : Serializable
}
