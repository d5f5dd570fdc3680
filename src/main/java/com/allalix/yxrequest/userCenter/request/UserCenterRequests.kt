/*
 * Request bodies for the user centre, one small data class per call, with every field null or zero
 * by default.
 */
package com.allalix.yxrequest.userCenter.request

/** The user centre's request bodies. */

data class AddUserNameReq(var userName: String? = null)

data class ChangStudentReq(var studentId: String? = null)

data class ActiviteCardReq(var cardNo: String? = null)

/** type: 1 SMS; scene: what the code is for; consumerId: who asks. */
data class GetVerifyCodeReq(var type: Int = 0, var scene: Int = 0, var consumerId: String? = null)

/**
 * The same free-form map shape as CustomProfile, sent instead of received.
 */
data class CustomProfileReq(var profile: Map<String, Any>? = null)

data class BindStudentInfoReq(var studentId: String? = null, var name: String? = null)

/**
 * Pairs a phone with the SMS code sent to it.
 */
data class SendBindMsgTokenReq(var phone: String? = null, var code: String? = null)

data class UserPublicInfoReq(var nick: String? = null, var avatar: String? = null)

data class WxAdsReq(var id: String? = null)
