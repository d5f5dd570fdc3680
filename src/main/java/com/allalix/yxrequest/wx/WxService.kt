/*
 * Declares one Retrofit POST whose body is a plain string map, so its keys are not checked at
 * compile time and null values are allowed.
 */
package com.allalix.yxrequest.wx

import com.allalix.network.BaseUrl
import com.allalix.networkmodule.request.YxHttpResult
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.POST

@BaseUrl(baseUrl = "https://api.example/")
interface WxService {
    /** Reports that the user allowed the official account's subscribe message (openId, templateId, scene). */
    @POST("/xdbx/wx/subscribe")
    fun reportSubscribe(@Body body: Map<String, String?>): Flowable<YxHttpResult<Any>>
}
