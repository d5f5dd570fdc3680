/*
 * Body for switchChild; studentId is nullable and starts as null.
 */
package com.allalix.yxrequest.companionUser.entity

import java.io.Serializable

data class ChildrenInfo(
    var studentId: String? = null
) : Serializable
