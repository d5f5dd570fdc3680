/*
 * Declares the VCode login contract: the presenter sends a code to a phone and logs in with
 * VCodeReqData, and the view hears each success.
 */
package com.allalix.user.start.presenter

import com.allalix.hfs.base.BaseView
import com.allalix.yxrequest.companionUser.request.VCodeReqData

interface VCodeContract {

    interface View: BaseView{

        fun onLoginSuccess()

        fun onVCodeSent()
    }


    interface Presenter{

        fun sendVCode(phone: String)

        fun login(vCodeReqData: VCodeReqData)

    }
}
