/*
 * Turns three CompanionUserTask requests into calls on the view: fetchAuthToken ends in
 * onAuthTokenLoaded or onAuthTokenFailed, checkBindStatus ends in onBound or onNotBound, and
 * bindPad ends in a toast. Each subscription is handed to view.addDisposable, and doFinally
 * dismisses progress once the stream completes, errors or is disposed. No method here shows
 * progress; each one only dismisses it.
 */
package com.allalix.user.start.presenter

import android.text.TextUtils
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.user.CompanionUserTask
import com.allalix.yxrequest.companionUser.entity.AuthTokenValue
import com.allalix.yxrequest.companionUser.entity.BindPadReq
import com.allalix.yxrequest.companionUser.entity.BindPadResp
import com.allalix.yxrequest.companionUser.entity.QrCodeValue

class QrCodePresenter(
    val view: QrCodeContract.View,
    val userTask: CompanionUserTask
) : QrCodeContract.Presenter {
    override fun fetchAuthToken(deviceId: String) {
        view.addDisposable(userTask.getAuthToken(deviceId)
            .doFinally { view.dismissProgress() }
            .subscribeWith(object : YxSubscriber<YxHttpResult<AuthTokenValue>>() {
                override fun onResult(result: YxHttpResult<AuthTokenValue>) {
                    val data = result.data
                    // A null payload or an empty auth_token counts as failure even when isSuccess
                    // is true, so onAuthTokenLoaded only ever receives a non-empty token.
                    if (result.isSuccess && data != null && !TextUtils.isEmpty(data.auth_token)) {
                        view.onAuthTokenLoaded(data.auth_token)
                    } else {
                        view.onAuthTokenFailed()
                    }
                }
            }))
    }

    override fun checkBindStatus(authToken: String) {
        view.addDisposable(userTask.checkBind(authToken).doFinally { view.dismissProgress() }
            .subscribeWith(object : YxSubscriber<YxHttpResult<QrCodeValue>>() {
                override fun onResult(result: YxHttpResult<QrCodeValue>) {
                    val data = result.data
                    // A failed call, a null payload and isBind false all lead to onNotBound, so
                    // the view cannot tell a request error from an unbound device.
                    if (result.isSuccess && data != null && data.isBind) {
                        view.onBound(data)
                    } else {
                       view.onNotBound()
                    }
                }
            }))
    }

    override fun bindPad(bindInfo: BindPadReq) {
        view.addDisposable(userTask.bindPad(bindInfo).doFinally { view.dismissProgress() }
            .subscribeWith(object : YxSubscriber<YxHttpResult<BindPadResp>>() {
                override fun onResult(result: YxHttpResult<BindPadResp>) {
                    // The BindPadResp payload is not read; success shows a fixed toast and failure
                    // shows the server's msg.
                    if (result.isSuccess) {
                        view.showToast("绑定成功")
                    } else {
                        view.showToast(result.msg)
                    }
                }
            }))
    }
}
