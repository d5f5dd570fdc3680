/*
 * Declares a single Retrofit POST that sends an UploadReq as the request body and emits the
 * server's wrapped answer through an RxJava Flowable.
 */
package com.allalix.yxrequest.imageServ

import com.allalix.network.BaseUrl
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.yxrequest.imageServ.entity.UploadReq
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.POST

@BaseUrl(baseUrl = "https://api.example/")
interface ImageServService {

    /**
     * Stores a file's content under its key; the answer's data is the stored key.
     */
    @POST("/xdbx/upload")
    fun upload(@Body uploadReq: UploadReq): Flowable<YxHttpResult<Any>>
}
