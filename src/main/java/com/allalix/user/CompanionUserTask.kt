/*
 * Exposes the companion-user HTTP endpoints as Flowable streams of YxHttpResult, all backed by one
 * service proxy that each instance builds when it is constructed. Presenters call a method and
 * subscribe to the returned flow. The service proxy is the only state kept here, and no method
 * reads or changes it after construction. Activation, avatar, user-info, auth-token and binding
 * calls all follow the same pattern, so a new endpoint needs only a matching service method plus
 * the same compose step.
 */
package com.allalix.user

import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSchedulers
import com.allalix.yxrequest.ServiceCreator
import com.allalix.yxrequest.companionUser.CompanionUserService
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

/**
 * Every method wraps one CompanionUserService call and composes YxSchedulers.ioToMain(), so
 * callers receive already-scheduled flows. Keep that compose on any method added here.
 */
class CompanionUserTask {
    /**
     * Built once per CompanionUserTask, so creating a new task object creates a new proxy through
     * ServiceCreator instead of sharing one.
     */
    private val companionUserService = ServiceCreator.create(CompanionUserService::class.java)

    fun activateByVCode(vCodeReqData: VCodeReqData): Flowable<YxHttpResult<LoginRespData>> {
        return companionUserService.activateByVCode(vCodeReqData)
                .compose(YxSchedulers.ioToMain())
    }


    fun getAvatars(): Flowable<YxHttpResult<AvatarsRespData>> {
        return companionUserService.getAvatars()
                .compose(YxSchedulers.ioToMain())
    }

    fun getVCode(phone: String): Flowable<YxHttpResult<VCodeRespData>> {
        // The public name differs from the service method: this always asks for the activation
        // code, sending the phone string unchanged.
        return companionUserService.getActivationVCode(phone)
                .compose(YxSchedulers.ioToMain())
    }

    fun activateOneClick(loginToken: String) : Flowable<YxHttpResult<LoginRespData>> {
        // Only the token string is taken from callers; it is wrapped into LoginReqData here so the
        // service receives a request body.
        return companionUserService.activateOneClick(LoginReqData(loginToken))
                .compose(YxSchedulers.ioToMain())
    }

    fun updateUserInfo(user: UserInfoReqData): Flowable<YxHttpResult<LoginRespData>> {
        return companionUserService.updateUserInfo(user)
                .compose(YxSchedulers.ioToMain())
    }

    fun getAuthToken(deviceId: String): Flowable<YxHttpResult<AuthTokenValue>> {
        return companionUserService.getAuthToken(deviceId)
                .compose(YxSchedulers.ioToMain())
    }

    /**
     * Uses the same service call that MineAvatarActivity's presenter relies on to refresh the user
     * after a save, and yields LoginRespData like the activation calls.
     */
    fun getLoginInfo(): Flowable<YxHttpResult<LoginRespData>> {
        return companionUserService.getUserInfo()
                .compose(YxSchedulers.ioToMain())
    }

    /**
     * The body type is Any, so nothing in the payload is typed for callers; only the YxHttpResult
     * wrapper carries usable fields.
     */
    fun unbindUser(): Flowable<YxHttpResult<Any>> {
        return companionUserService.unbindUser()
                .compose(YxSchedulers.ioToMain())
    }

    fun checkBind(authToken: String): Flowable<YxHttpResult<QrCodeValue>> {
        return companionUserService.checkBind(authToken)
                .compose(YxSchedulers.ioToMain())
    }

    fun bindPad(user: BindPadReq): Flowable<YxHttpResult<BindPadResp>> {
        return companionUserService.bindPad(user)
                .compose(YxSchedulers.ioToMain())
    }

    /**
     * Sends the whole ChildrenInfo object as the request body and, like unbindUser, returns an
     * untyped payload.
     */
    fun switchChild(user: ChildrenInfo):Flowable<YxHttpResult<Any>>{
        return companionUserService.switchChild(user)
                .compose(YxSchedulers.ioToMain())
    }
}
