/*
 * Contract between the profile screens and their presenter: the presenter loads user info and
 * avatars or saves changes, and answers through the view's methods.
 */
package com.allalix.user.mine.presenter;

import com.allalix.hfs.base.BaseView;
import com.allalix.yxrequest.companionUser.entity.AvatarsRespData;
import com.allalix.yxrequest.companionUser.entity.LoginRespData;

/**
 * The user's profile screens: the user info and avatars loaded, and a saved change.
 */
public interface XdMineContract {

    interface View extends BaseView {
        void showUserInfo(LoginRespData userInfo);

        void showAvatars(AvatarsRespData avatars);

        /**
         * Empty by default, so views that never save need not implement it.
         */
        default void onUpdateUserInfoSuccess() {
        }
    }

    interface Presenter {
        void getUserInfo();

        void loadAvatars();

        void updateUserInfo(com.allalix.yxrequest.companionUser.request.UserInfoReqData data);
    }
}
