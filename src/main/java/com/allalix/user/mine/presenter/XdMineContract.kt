package com.allalix.user.mine.presenter

import com.allalix.hfs.base.BaseView
import com.allalix.yxrequest.companionUser.entity.AvatarsRespData
import com.allalix.yxrequest.companionUser.entity.LoginRespData
import com.allalix.yxrequest.companionUser.request.UserInfoReqData

/**
 * The user's own profile: loading it, the avatars to pick from, and changing it.
 */
interface XdMineContract {
    interface View : BaseView {
        /** The user info was loaded (and cached). */
        fun showUserInfo(userInfo: LoginRespData)

        fun showAvatars(avatars: AvatarsRespData)

        /** The server took the profile change. */
        fun onUpdateUserInfoSuccess()
    }

    interface Presenter {
        fun getUserInfo()

        fun loadAvatars()

        fun updateUserInfo(data: UserInfoReqData)
    }
}
