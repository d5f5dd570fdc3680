package com.allalix.yxrequest.companionUser.entity

import com.allalix.yxrequest.companionUser.request.BookProfile
import com.allalix.yxrequest.tikuApi.request.BookProfileReq
import java.io.Serializable

/**
 * @param type 用户类型
 * @param phone 手机号
 * @param is_abolished 手机号是否作废
 * @param isMember 会员服务是否有效
 * @param memberEnd 会员服务到期时间
 * @param avatar 头像 url
 * @param book_profile 用户行为记录
 * @param grade 年级
 * @param location 位置
 * @param nick 昵称
 * @param feedToken feed 服务 token
 */

data class LoginRespData (
     val type: Int = 0,
     val phone: String = "",
     val ctime: String = "",
     val from: Int = 0,
     val utime: String = "",
     val is_abolished: Boolean = false,
     val _id: String = "",
     val _schemaid: Int = 0,
     val id: String = "",
     val isMember: Boolean = false,
     val memberEnd: String = "",
     val avatar: String? = null,
     val book_profile: BookProfile? = null,
     val grade: String? = null,
     val location: String? = null,
     val nick: String? = null,
     val feedToken: String? = "",
     val region: BookProfileReq.RegionBean? = null,
     val cookie: String? = null,
     val cbsToken: String? = null,
     val userTag: String? = null) : Serializable
