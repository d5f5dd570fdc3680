package com.allalix.hfs.utils;

import com.allalix.hfs.HfsCommonPref;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.yxrequest.ServiceCreator;
import com.allalix.yxrequest.companionUser.CompanionUserService;
import com.allalix.yxrequest.companionUser.entity.LoginRespData;

/**
 * Renews the user's session with the stored cookie: the server's user info is fetched again and
 * kept. Synchronous: call off the main thread.
 */
public class ReLoginAction {

    /** True when the server still knows the session (code 0) and the user info was refreshed. */
    public static boolean reLogin() {
        try {
            YxHttpResult<LoginRespData> result = ServiceCreator.create(CompanionUserService.class)
                    .getUserInfo().blockingFirst();
            if (result != null && result.getCode() == 0 && result.getData() != null) {
                HfsCommonPref.saveLoginRespData(result.getData());
                return true;
            }
            return false;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
