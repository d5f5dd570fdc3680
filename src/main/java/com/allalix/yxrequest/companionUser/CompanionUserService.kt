/*
 * Declares a Retrofit API for the companion user account: reading and updating user info,
 * activating by one click or by verification code, binding a pad to a child, switching child and
 * unbinding. All calls return a Flowable of YxHttpResult, and getUserInfo, updateUserInfo and both
 * activation calls share LoginRespData as their payload.
 */
package com.allalix.yxrequest.companionUser

import com.allalix.network.BaseUrl
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.yxrequest.companionUser.entity.AuthTokenValue
import com.allalix.yxrequest.companionUser.entity.AvatarsRespData
import com.allalix.yxrequest.companionUser.entity.BindPadReq
import com.allalix.yxrequest.companionUser.entity.BindPadResp
import com.allalix.yxrequest.companionUser.entity.ChildrenInfo
import com.allalix.yxrequest.companionUser.entity.LoginRespData
import com.allalix.yxrequest.companionUser.entity.QrCodeValue
import com.allalix.yxrequest.companionUser.entity.VCodeRespData
import com.allalix.yxrequest.companionUser.request.LoginReqData
import com.allalix.yxrequest.companionUser.request.UserInfoReqData
import com.allalix.yxrequest.companionUser.request.VCodeReqData
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@BaseUrl(baseUrl = "https://api.example/")
interface CompanionUserService {

    @GET("/xdbx/user/info")
    fun getUserInfo(): Flowable<YxHttpResult<LoginRespData>>

    @POST("/xdbx/user/bind_pad")
    fun bindPad(@Body bindPadReq: BindPadReq): Flowable<YxHttpResult<BindPadResp>>

    /**
     * Returns Any, so no typed payload is parsed from the response.
     */
    @POST("/xdbx/user/switch")
    fun switchChild(@Body childrenInfo: ChildrenInfo): Flowable<YxHttpResult<Any>>

    /**
     * 用户免密登录
     */
    @POST("/xdbx/user/activation-oneclick")
    fun activateOneClick(@Body loginReqData: LoginReqData): Flowable<YxHttpResult<LoginRespData>>

    /**
     * Uses the same path as getUserInfo, but as POST, and returns the same LoginRespData.
     */
    @POST("/xdbx/user/info")
    fun updateUserInfo(@Body userInfoReqData: UserInfoReqData): Flowable<YxHttpResult<LoginRespData>>

    /**
     * 用户登录
     */
    @POST("/xdbx/user/activation-vcode")
    fun activateByVCode(@Body vCodeReqData: VCodeReqData): Flowable<YxHttpResult<LoginRespData>>


    /**
     * The returned AuthTokenValue has an auth_token field whose name matches the query parameter
     * that checkBind sends.
     */
    @GET("/xdbx/user/auth_token")
    fun getAuthToken(@Query("deviceId") deviceId: String): Flowable<YxHttpResult<AuthTokenValue>>

    @DELETE("/xdbx/user")
    fun unbindUser(): Flowable<YxHttpResult<Any>>

    @GET("/xdbx/user/is_bind")
    fun checkBind(@Query("auth_token") authToken: String): Flowable<YxHttpResult<QrCodeValue>>


    @GET("/xdbx/user/avatars")
    fun getAvatars():Flowable<YxHttpResult<AvatarsRespData>>

    /**
     * Shares its path with activateByVCode: this call is a GET with a phone query, and that one is
     * a POST with a VCodeReqData body.
     */
    @GET("/xdbx/user/activation-vcode")
    fun getActivationVCode(@Query("phone") phone: String):Flowable<YxHttpResult<VCodeRespData>>

}
