/*
 * Adds nothing to BaseBookProfileReq except the nested RegionBean, the province and city pair that
 * both profile classes use.
 */
package com.allalix.yxrequest.tikuApi.request

/**
 * The user's book profile: grade and region.
 */
open class BookProfileReq(grade: String? = null, region: RegionBean? = null) : BaseBookProfileReq(grade, region) {
    data class RegionBean(
        var province: String? = null,
        var city: String? = null
    ) : java.io.Serializable
}
