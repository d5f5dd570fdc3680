/*
 * Implements XdMineContract.Presenter on CompanionUserTask flows; each method passes its flow and
 * a success action to request, which unwraps YxHttpResult.
 */
package com.allalix.user.mine.presenter

import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.user.CompanionUserTask
import com.allalix.yxrequest.companionUser.entity.AvatarsRespData
import com.allalix.yxrequest.companionUser.entity.LoginRespData
import com.allalix.yxrequest.companionUser.request.UserInfoReqData
import io.reactivex.Flowable

/**
 * Loads and changes the profile through GET/POST /xdbx/user/info; failures show the server's
 * message. The answers of /xdbx/user/info are cached by the HTTP client.
 */
class XdMinePresenter(
    private val view: XdMineContract.View,
    private val userTask: CompanionUserTask
) : XdMineContract.Presenter {

    override fun getUserInfo() {
        request(userTask.getLoginInfo()) { view.showUserInfo(it) }
    }

    override fun loadAvatars() {
        request(userTask.getAvatars()) { view.showAvatars(it) }
    }

    override fun updateUserInfo(data: UserInfoReqData) {
        request(userTask.updateUserInfo(data)) { view.onUpdateUserInfoSuccess() }
    }

    private fun <T> request(flow: Flowable<YxHttpResult<T>>, onData: (T) -> Unit) {
        // doFinally dismisses the view's progress on success, error or disposal alike; threads are
        // not switched here, so the flow arrives as CompanionUserTask builds it.
        view.addDisposable(flow.doFinally { view.dismissProgress() }
            .subscribeWith(object : YxSubscriber<YxHttpResult<T>>() {
                override fun onResult(result: YxHttpResult<T>) {
                    val data = result.data
                    // Success with null data is treated as failure, so onData never gets null; a
                    // transport error reaches only the subscriber's log, with no toast.
                    if (result.isSuccess && data != null) onData(data) else view.showToast(result.msg)
                }
            }))
    }
}
