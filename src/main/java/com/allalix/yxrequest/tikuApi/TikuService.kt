/*
 * Declares the question bank calls, each emitting its wrapped answer through a Flowable. The book
 * profile is read as a BookProfileReq and written as its base class BaseBookProfileReq, so either
 * type can be posted. The city filter supplies the regions a profile picks from.
 */
package com.allalix.yxrequest.tikuApi

import com.allalix.network.BaseUrl
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.yxrequest.tikuApi.entity.PaperDownloadUrl
import io.reactivex.Flowable
import com.allalix.yxrequest.tikuApi.entity.BookEntity
import com.allalix.yxrequest.tikuApi.entity.ExamPaperCityFilter
import com.allalix.yxrequest.tikuApi.request.BaseBookProfileReq
import com.allalix.yxrequest.tikuApi.request.BookProfileReq
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@BaseUrl(baseUrl = "https://api.example/")
interface TikuService {

    /**
     * The address of a bought paper's file; option 0 is the paper alone, 1 the paper with its
     * answers.
     */
    @GET("/xdbx/tiku/paper/download-url")
    fun getPaperDownloadUrl(
        @Query("paperId") paperId: String,
        @Query("option") option: Int
    ): Flowable<YxHttpResult<PaperDownloadUrl>>

    /** The regions a profile's region is picked from. */
    @GET("/xdbx/tiku/city-filter")
    fun getExamPaperCityFilter(): Flowable<YxHttpResult<ExamPaperCityFilter>>

    /** The student's book profile: grade and region. */
    @GET("/xdbx/tiku/book-profile")
    fun getBookProfile(): Flowable<YxHttpResult<BookProfileReq>>

    /**
     * Posts the grade and region; the answer carries no typed data, only its wrapped result.
     */
    @POST("/xdbx/tiku/book-profile")
    fun submitBookProfile(@Body req: BaseBookProfileReq): Flowable<YxHttpResult<Any>>

    /**
     * Reads the student's textbook name and edition.
     */
    @GET("/xdbx/tiku/book")
    fun getBookEntity(): Flowable<YxHttpResult<BookEntity>>
}
