package com.allalix.yxrequest.tikuApi.request

import java.io.Serializable

/**
 * The user's book profile: grade and region.
 */
open class BookProfileReq(
    var grade: String? = null,
    var region: RegionBean? = null
) : Serializable {
    data class RegionBean(
        var province: String? = null,
        var city: String? = null
    ) : Serializable
}
