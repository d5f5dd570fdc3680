package com.allalix.yxrequest.companionUser.request

import com.allalix.yxrequest.tikuApi.request.BookProfileReq
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A profile change: only the fields that are set are changed.
 */
data class UserInfoReqData(
    var avatar: String? = null,
    @SerializedName("nick") var nickname: String? = null,
    var region: BookProfileReq.RegionBean? = null,
    var grade: String? = null
) : Serializable
