/*
 * Declares a Retrofit API that posts action data as request bodies; both calls return a Flowable
 * of YxHttpResult with an Any payload, so callers get no typed data back.
 */
package com.allalix.yxrequest.action

import com.allalix.network.BaseUrl
import com.allalix.networkmodule.request.YxHttpResult
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.POST

@BaseUrl(baseUrl = "https://api.example/")
interface ActionService {

    @POST("/xdbx/action/key")
    fun  postActionKey(@Body actionKeyReq: ActionKeyReq):Flowable<YxHttpResult<Any>>


    @POST("/xdbx/action")
    fun  postAction(@Body actionReq: ActionReq):Flowable<YxHttpResult<Any>>

}
