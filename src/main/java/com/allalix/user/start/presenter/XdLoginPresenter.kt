/*
 * Handles token login, VCode sending and two ConfigUtils flags. loginByToken activates with the
 * token and saves the user id, the reply's login data and an account row. It then resets the DAO
 * session, and autoLogin fetches login data again and calls onLoginSuccess. Each subscription goes
 * to view.addDisposable and dismisses progress in doFinally, and any failure toasts the server's
 * msg.
 */
package com.allalix.user.start.presenter

import com.allalix.hfs.HfsApp
import com.allalix.hfs.HfsCommonPref
import com.allalix.hfs.action.ActionPointHelper
import com.allalix.hfs.room.common.entities.AccountDb
import com.allalix.hfs.room.common.impl.AccountDaoImpl
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.user.CompanionUserTask
import com.allalix.yxrequest.ConfigUtils
import com.allalix.yxrequest.YxResultChecker
import com.allalix.yxrequest.companionUser.entity.LoginRespData
import com.allalix.yxrequest.companionUser.entity.VCodeRespData
import com.allalix.yxrequest.enums.LoginType
import com.allalix.yxrequest.users.entity.LoginInfo

class XdLoginPresenter(
    val view: XdLoginContract.View,
    val userTask: CompanionUserTask
): XdLoginContract.Presenter {

    /**
     * Runs only after loginByToken has written its state; it stores the fetched login data again
     * through saveLoginRespData and only then signals onLoginSuccess.
     */
    private fun autoLogin() {
        view.addDisposable(
            userTask
                .getLoginInfo()
                .compose(YxResultChecker.checkResult())
                .doFinally { view.dismissProgress() }
                .subscribeWith(object : YxSubscriber<YxHttpResult<LoginRespData>>() {
                    override fun onResult(result: YxHttpResult<LoginRespData>) {
                        if (result.isSuccess) {
                            val data = result.data
                            // A successful reply with null data ends with neither onLoginSuccess
                            // nor a toast.
                            if (data != null) {
                                HfsCommonPref.saveLoginRespData(data)
                                view.onLoginSuccess()
                            }
                        } else {
                            view.showToast(result.msg)
                        }
                    }
                })
        )
    }

    /**
     * Unlike the VCode path, no cookie is stored here, and the activation reply is saved with
     * saveLoginRespData at once, so stored login data is written even if autoLogin later fails.
     */
    override fun loginByToken(loginToken: String) {
        view.addDisposable(
            userTask.activateOneClick(loginToken)
                .compose(YxResultChecker.checkResult())
                .doFinally { view.dismissProgress() }
                .subscribeWith(object : YxSubscriber<YxHttpResult<LoginRespData>>() {
                    override fun onResult(result: YxHttpResult<LoginRespData>) {
                        if(result.isSuccess)  {
                            val data = result.data
                            // Null data on a successful reply skips all writes, autoLogin and the
                            // event, so the view gets no callback.
                            if (data != null) {
                                val loginInfo = LoginInfo()
                                loginInfo.userId = data.id
                                HfsCommonPref.saveLoginInfo(loginInfo)
                                HfsCommonPref.saveLoginRespData(data)

                                // The account row has the same shape as in the VCode login: the
                                // reply's phone and id, the current time and LoginType.HFS.
                                val accountDb = AccountDb(
                                    data.phone,
                                    "",
                                    System.currentTimeMillis(),
                                    false,
                                    LoginType.HFS.value,
                                    null,
                                    data.id
                                )
                                AccountDaoImpl.insert(accountDb)

                                // The DAO session reset follows the account insert and precedes
                                // autoLogin.
                                HfsApp.resetDaoSession()
                                autoLogin()
                                // The event is logged right after autoLogin is started, whatever
                                // autoLogin's outcome turns out to be.
                                ActionPointHelper(view).onEvent("login", "login_success")
                            }
                         } else {
                            view.showToast(result.msg)
                        }
                    }
                })

        )
    }


    override fun sendVCode(phone: String) {
        view.addDisposable(userTask.getVCode(phone)
            .doFinally { view.dismissProgress() }
            .subscribeWith(object : YxSubscriber<YxHttpResult<VCodeRespData>>() {
                override fun onResult(result: YxHttpResult<VCodeRespData>) {
                    if (result.isSuccess) {
                        view.onVCodeSent()
                    } else {
                        view.showToast(result.msg)
                    }
                }
            }))
    }

    /**
     * Passes the flag straight to ConfigUtils.setUseRelease; no request is repeated here.
     */
    override fun setConfigOnline(value: Boolean) {
        ConfigUtils.setUseRelease(value)
    }

    /**
     * Writes the flag through ConfigUtils.setUsePrerelease only; the setUseRelease call in
     * setConfigOnline is not made here.
     */
    override fun setConfigOffline(value: Boolean) {
        ConfigUtils.setUsePrerelease(value)
    }
}
