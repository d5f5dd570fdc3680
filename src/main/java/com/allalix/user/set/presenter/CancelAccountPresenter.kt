/*
 * Drives the cancellation screen by running three network requests and turning each result into a
 * view callback. The account check goes through its own CompanionUserTask, while cancellation and
 * balance loading use the userTask passed in. Every subscription is handed to addDisposable from
 * BasePresenter. Cancellation and balance loading show a progress indicator and clear it in
 * doFinally, so it goes away after success, error or disposal alike.
 */
package com.allalix.user.set.presenter

import com.allalix.hfs.base.BasePresenter
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.user.CompanionUserTask
import com.allalix.user.UserTask
import com.allalix.yxrequest.payments.entity.AccountBalance
import com.allalix.yxrequest.userRegister.request.CancelAccountReq


class CancelAccountPresenter(
    private val view: AccountContract.CancelAccountView,
    private val userTask: UserTask = UserTask()
) : BasePresenter(view), AccountContract.CancelAccountPresent {
    private val companionUserTask: CompanionUserTask = CompanionUserTask()

    override fun checkAccount() {

        // Shows no progress and reports only pass or fail; the server message is dropped here.
        addDisposable(companionUserTask.unbindUser().subscribeWith(object : YxSubscriber<YxHttpResult<Any>>() {
            override fun onResult(result: YxHttpResult<Any>) {
                if (result.isSuccess)
                    view.onCheckSuccess()
                else {
                    view.onCheckFailed()
                }
            }
        }))
    }

    override fun cancelAccount(cancelAccountReq: CancelAccountReq) {
        view.showProgress("提交中", true)
        addDisposable(userTask.cancelAccount(cancelAccountReq).doFinally { view.dismissProgress() }
            .subscribeWith(object : YxSubscriber<YxHttpResult<Any>>() {
                override fun onResult(result: YxHttpResult<Any>) {
                    if (result.isSuccess) {
                        view.onCancelSuccess()
                    } else {
                        // On failure the server message is shown as a toast and the screen stays
                        // as it is.
                        view.showToast(result.msg)
                    }
                }

            }))
    }

    override fun loadAccountBalance() {
        view.showProgress()
        addDisposable(userTask.getAccountBalance().doFinally { view.dismissProgress() }
            .subscribeWith(object : YxSubscriber<YxHttpResult<AccountBalance>>() {
                override fun onResult(result: YxHttpResult<AccountBalance>?) {
                    // A null result is ignored, so the view gets no callback at all.
                    if (result != null) {
                        if (result.haveData()) {
                            // Relies on haveData() being true only when data is non-null;
                            // otherwise the !! throws.
                            view.showBalance(result.data!!)
                        } else {
                            view.showBalanceError(result.msg)
                        }
                    }
                }
            }))
    }
}
