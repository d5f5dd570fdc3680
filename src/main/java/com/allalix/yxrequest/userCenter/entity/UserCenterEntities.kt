/*
 * Plain data classes the user centre's answers are read into. Every field has a default, so each
 * class can be built without arguments.
 */
package com.allalix.yxrequest.userCenter.entity

/** The user centre's answers. */

/** A student linked to the user, as the related-students list gives it. */
data class RelatedStudents(var studentId: String? = null, var name: String? = null, var isSelect: Boolean = false)

/** The membership in use: member or not, until when, and the exam-report rights. */
data class MemberUseInfo(var isMember: Boolean = false, var memberEnd: String? = null, var examReportRights: Int = 0)

/** A verify code was sent: the token it goes with. */
data class VerifyCodeInfo(var token: String? = null)

/**
 * A free-form profile, keyed by name, holding values of any type.
 */
data class CustomProfile(var profile: Map<String, Any>? = null)

data class KbReward(var count: Int = 0)

data class RePaymentInfo(var code: String? = null)

data class Teachers(var id: String? = null, var name: String? = null)

/**
 * These avatars are plain strings, unlike the url and key pairs of AvatarsRespData.
 */
data class UserAvatarListEntity(var avatars: List<String>? = null)

data class UserTag(var tag: String? = null)

data class WxAdsInfo(var id: String? = null, var url: String? = null)
