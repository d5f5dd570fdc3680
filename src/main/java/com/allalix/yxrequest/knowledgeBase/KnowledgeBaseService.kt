/*
 * Declares the Retrofit GET that looks up a knowledge point's video by the id passed as the
 * videoId query parameter, and emits the wrapped answer through a Flowable.
 */
package com.allalix.yxrequest.knowledgeBase

import com.allalix.network.BaseUrl
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.yxrequest.knowledgeBase.entity.KnowledgePointVideoInfo
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

@BaseUrl(baseUrl = "https://api.example/")
interface KnowledgeBaseService {
    /** The address of a knowledge point's video. */
    @GET("/xdbx/knowledge/video")
    fun getVideoInfo(@Query("videoId") videoId: String): Flowable<YxHttpResult<KnowledgePointVideoInfo>>
}
