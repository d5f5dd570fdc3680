/*
 * Declares the XdLogin contract: the presenter sends VCodes, logs in by token and sets two boolean
 * ConfigUtils flags, and the view hears login success and code sent.
 */
package com.allalix.user.start.presenter

import com.allalix.hfs.base.BaseView

interface XdLoginContract {

    interface View: BaseView {

        fun onLoginSuccess()

        fun onVCodeSent()

    }


    interface Presenter{

        fun sendVCode(phone: String)

        fun loginByToken(loginToken: String)

        fun setConfigOnline(value: Boolean)

        fun setConfigOffline(value: Boolean)

    }
}
