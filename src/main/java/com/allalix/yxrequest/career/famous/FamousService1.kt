/*
 * Declares a Retrofit API for micro-course packs: listing pack options, loading one pack by
 * pack_id, fetching a section's video link and searching packs with filters and paging. Each call
 * returns a Flowable of YxHttpResult, and search results reuse the CoursePackDetail type that
 * getPackDetail returns.
 */
package com.allalix.yxrequest.career.famous

import com.allalix.network.BaseUrl
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.yxrequest.career.famous.entity.CoursePackDetail
import com.allalix.yxrequest.career.famous.entity.PackOptions
import com.allalix.yxrequest.career.famous.entity.VideoUrl
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

@BaseUrl(baseUrl = "https://api.example/")
interface FamousService1 {

    @GET("/api/v3/micro-course/pack/options")
    fun listPackOptions(): Flowable<YxHttpResult<List<PackOptions>>>

    /**
     * 获取课程包内课程
     */
    @GET("/api/v3/micro-course/pack")
    fun getPackDetail(
        @Query("pack_id") pack_id: String
    ): Flowable<YxHttpResult<CoursePackDetail>>

    /**
     * 获取视频链接
     */
    @GET("/api/v3/micro-course/section/video")
    fun getSectionVideo(
        @Query("section_id") section_id: String,
        @Query("domain") domain: String,
        @Query("isApp") isApp: Int,
        @Query("platformSource") platformSource: Int?
    ): Flowable<YxHttpResult<VideoUrl>>

    @GET("/api/v3/micro-course/search")
    fun searchPacks(
        @Query("t") t: String,
        @Query("keyword") keyword: String?,
        @Query("grade") grade: Int?,
        @Query("subject") subject: Int?,
        @Query("type") type: Int?,
        @Query("version") version: String?,
        @Query("target") target: Int,
        @Query("pageindex") pageindex: Int,
        @Query("pagesize") pagesize: Int
    ): Flowable<YxHttpResult<List<CoursePackDetail>>>
}
