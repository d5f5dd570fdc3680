/*
 * Contract for the account cancellation screen: the presenter checks the account, loads the
 * balance and submits the cancellation, and reports each outcome back through these view
 * callbacks.
 */
package com.allalix.user.set.presenter

import com.allalix.hfs.base.BaseView
import com.allalix.yxrequest.payments.entity.AccountBalance
import com.allalix.yxrequest.userRegister.request.CancelAccountReq

interface AccountContract {

    interface CancelAccountView : BaseView {

        fun onCancelSuccess() //提交注销申请成功

        fun onCheckFailed() //检测账号失败

        fun onCheckSuccess() //检测账号成功

        fun showBalance(balance: AccountBalance)//余额

        /**
         * Receives the server message when the balance response has no data.
         */
        fun showBalanceError(message: String)
    }


    interface CancelAccountPresent {
        fun loadAccountBalance()  //加载余额
        fun cancelAccount(cancelAccountReq: CancelAccountReq) //提交注销申请

        fun checkAccount() //检测账号

    }
}
