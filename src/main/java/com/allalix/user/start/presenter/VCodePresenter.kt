/*
 * Runs VCode login in two steps. sendVCode requests a code and reports onVCodeSent. login
 * activates with the code and persists the user id, an account row and the cookie, and then
 * autoLogin fetches login data and calls onLoginSuccess. Each subscription goes to
 * view.addDisposable with a doFinally that dismisses progress, and any reply with isSuccess false
 * becomes a toast of the server's msg.
 */
package com.allalix.user.start.presenter

import android.text.TextUtils
import com.allalix.hfs.HfsApp
import com.allalix.hfs.HfsCommonPref
import com.allalix.hfs.action.ActionPointHelper
import com.allalix.hfs.preference.StudentInfoSPCache
import com.allalix.hfs.room.common.entities.AccountDb
import com.allalix.hfs.room.common.impl.AccountDaoImpl
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.user.CompanionUserTask
import com.allalix.yxrequest.YxResultChecker
import com.allalix.yxrequest.companionUser.entity.LoginRespData
import com.allalix.yxrequest.companionUser.entity.VCodeRespData
import com.allalix.yxrequest.companionUser.request.VCodeReqData
import com.allalix.yxrequest.enums.LoginType
import com.allalix.yxrequest.users.entity.LoginInfo

class VCodePresenter(
    val view: VCodeContract.View,
    val userTask: CompanionUserTask
) : VCodeContract.Presenter {

    /**
     * Second step of login, started only from login after the activation state is written: it
     * fetches login data, stores it through saveLoginRespData and then signals onLoginSuccess.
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
                            // A successful reply with null data ends here with neither
                            // onLoginSuccess nor a toast.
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

    override fun login(vCodeReqData: VCodeReqData) {
        view.addDisposable(userTask.activateByVCode(vCodeReqData)
            .doFinally { view.dismissProgress() }
            .subscribeWith(object : YxSubscriber<YxHttpResult<LoginRespData>>() {
                override fun onResult(result: YxHttpResult<LoginRespData>) {
                    if (result.isSuccess) {
                        // Null data on a successful activation skips every write, autoLogin and
                        // the event, so the view gets no callback.
                        result.data?.let {
                            // Only userId is set on the LoginInfo that gets saved.
                            val loginInfo = LoginInfo()
                            loginInfo.userId = it.id
                            HfsCommonPref.saveLoginInfo(loginInfo)

                            // The account row is built from the reply's phone and id, stamped with
                            // the current time and tagged LoginType.HFS.
                            val accountDb = AccountDb(
                                it.phone,
                                "",
                                System.currentTimeMillis(),
                                false,
                                LoginType.HFS.value,
                                null,
                                it.id
                            )
                            AccountDaoImpl.insert(accountDb)
                            // An empty cookie skips saveCookie, so no cookie is written here;
                            // otherwise the cookie is stored with the xdbx-sid= prefix.
                            if (!TextUtils.isEmpty(it.cookie)) {
                                StudentInfoSPCache.saveCookie("xdbx-sid=" + it.cookie)
                            }

                            // The DAO session reset comes after the account insert and before
                            // autoLogin, so autoLogin always starts after these writes.
                            HfsApp.resetDaoSession()
                            autoLogin()
                            // The event is logged unconditionally once autoLogin has been started,
                            // so it does not depend on autoLogin's outcome.
                            ActionPointHelper(view).onEvent("login", "login_success")
                        }
                    } else {
                        view.showToast(result.msg)
                    }
                }
            }))
    }
}
