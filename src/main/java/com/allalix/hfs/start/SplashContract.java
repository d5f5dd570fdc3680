/*
 * Defines the callbacks the presenter uses to report room, QR binding, external login and snapshot
 * outcomes to the splash screen, plus the requests the screen can make of the presenter.
 */
package com.allalix.hfs.start;

import com.allalix.hfs.base.BaseView;
import com.allalix.yxrequest.companionUser.entity.QrCodeValue;

public interface SplashContract {

    interface View extends BaseView {
        void onRoomCheckDone();

        void onQrCodeBound(QrCodeValue qrCodeValue);

        void onBindFailed();

        void navigateToLogin();

        void onRoomBound();

        void onProceed();

        void onSessionIdReceived(String sessionId);
    }

    interface Presenter {
        void start();

        void checkQrCode(String qrCode);

        void loginExternal(String authId);
    }
}
