/*
 * Runs two CompanionUserTask calls: switchChild reports onSwitchSuccess or toasts the server
 * message, while getUserInfo only stores the returned login data in HfsCommonPref and never calls
 * the view. Both subscriptions are handed to view.addDisposable.
 */
package com.allalix.user.start.presenter

import com.allalix.hfs.HfsCommonPref
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.user.CompanionUserTask
import com.allalix.yxrequest.companionUser.entity.ChildrenInfo
import com.allalix.yxrequest.companionUser.entity.LoginRespData

class SwitchPresenter(
    val view: SwitchContract.View,
    val userTask: CompanionUserTask
) : SwitchContract.Presenter {
    override fun switchChild(childrenInfo: ChildrenInfo) {
        view.addDisposable(userTask.switchChild(childrenInfo)
            .doFinally { view.dismissProgress() }
            .subscribeWith(object : YxSubscriber<YxHttpResult<Any>>() {
                // The payload is typed Any and never read; only isSuccess and msg decide the
                // outcome.
                override fun onResult(result: YxHttpResult<Any>) {
                    if (result.isSuccess) {
                        view.onSwitchSuccess()
                    } else {
                        view.showToast(result.msg)
                    }

                }
            }))
    }

    override fun getUserInfo() {
        view.addDisposable(
            userTask
                .getLoginInfo()
                .subscribeWith(object : YxSubscriber<YxHttpResult<LoginRespData>>() {
                    override fun onResult(result: YxHttpResult<LoginRespData>) {
                        val data = result.data
                        // Success here is tested by code == 0 rather than isSuccess; a non-zero
                        // code or null data is dropped without a toast, and stored login data is
                        // not changed.
                        if (result.code == 0 && data != null) {
                            HfsCommonPref.saveLoginRespData(data)
                        }
                    }
                })
        )
    }
}
