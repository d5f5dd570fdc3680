/*
 * Declares a Retrofit API that fetches achievements and the subject list; each call returns a
 * Flowable wrapping the response in YxHttpResult.
 */
package com.allalix.yxrequest.achievement

import com.allalix.network.BaseUrl
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.yxrequest.achievement.entity.Achievement
import com.allalix.yxrequest.achievement.entity.SubjectInfo
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

@BaseUrl(baseUrl = "https://api.example/")
interface AchievementService {

    @GET("/xdbx/achievement")
    fun listAchievements(
        @Query("limit") limit: Int?
    ):Flowable<YxHttpResult<List<Achievement>>>

    @GET("/xdbx/achievement/subjects")
    fun listSubjects():Flowable<YxHttpResult<List<SubjectInfo>>>

}
