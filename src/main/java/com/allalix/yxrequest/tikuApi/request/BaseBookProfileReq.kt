package com.allalix.yxrequest.tikuApi.request

import java.io.Serializable

/**
 * The book profile as the question bank reads it: grade and region.
 */
open class BaseBookProfileReq(
    var grade: String? = null,
    var region: BookProfileReq.RegionBean? = null
) : Serializable
