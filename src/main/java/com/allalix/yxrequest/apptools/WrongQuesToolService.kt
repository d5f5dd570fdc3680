/*
 * Retrofit declarations of the wrong-question export endpoints. ServiceCreator resolves the
 * annotated base address through ConfigUtils. Both calls return a Flowable of the server's result
 * wrapper.
 */
package com.allalix.yxrequest.apptools

import com.allalix.network.BaseUrl
import com.allalix.networkmodule.request.YxHttpResult
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The request paths begin with "/", so Retrofit resolves them from the host root of whatever
 * address ConfigUtils picks.
 */
@BaseUrl(baseUrl = "https://api.example/")
interface WrongQuesToolService {

    /**
     * Answers code 0 while the user may still export; otherwise the message says why not.
     */
    @GET("/xdbx/apptools/wrong-question/remain-right")
    fun getRemainRight(): Flowable<YxHttpResult<RemainRightResult>>

    /**
     * Records an export of the given questions; it uses up one of the user's exports.
     */
    @POST("/xdbx/apptools/wrong-question/export-tag")
    fun exportTag(@Body exportTagReq: ExportTagReq): Flowable<YxHttpResult<Any>>
}
