/*
 * Declares the callbacks and requests for binding a device by auth token: the presenter fetches a
 * token, checks bind status and binds, and the view hears token and bind outcomes.
 */
package com.allalix.user.start.presenter

import com.allalix.hfs.base.BaseView
import com.allalix.yxrequest.companionUser.entity.BindPadReq
import com.allalix.yxrequest.companionUser.entity.QrCodeValue

interface QrCodeContract {
    interface View: BaseView{

        fun onBound(value: QrCodeValue?)

        fun onAuthTokenLoaded(authToken: String)

        fun onNotBound()

        fun onAuthTokenFailed()
    }

    interface Presenter{

        fun fetchAuthToken(deviceId: String)

        fun checkBindStatus(authToken: String)

        fun bindPad(bindInfo: BindPadReq)

    }
}
