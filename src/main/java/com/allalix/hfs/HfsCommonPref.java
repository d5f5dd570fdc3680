package com.allalix.hfs;

import android.content.SharedPreferences;

import com.allalix.hfs.preference.UserInfoSPCache;
import com.allalix.networkmodule.utils.JsonUtils;
import com.allalix.yxrequest.companionUser.entity.LoginRespData;
import com.allalix.yxrequest.users.entity.LoginInfo;

/**
 * The app's own settings: consent, login state and the logged-in user's ids.
 */
public class HfsCommonPref {
    private static final String NAME = "hfs_common";
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String KEY_USER_LOGIN = "user_login";
    private static final String KEY_LOGIN_INFO = "login_info";

    static SharedPreferences prefs() {
        return HfsApp.getInstance().getSharedPreferences(NAME, 0);
    }

    public static boolean isPrivacyAgreed() {
        return prefs().getBoolean(KEY_PRIVACY_AGREED, false);
    }

    public static void setPrivacyAgreed(boolean agreed) {
        prefs().edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply();
    }

    public static boolean isUserLogin() {
        return prefs().getBoolean(KEY_USER_LOGIN, false);
    }

    public static void setUserLogin(boolean login) {
        prefs().edit().putBoolean(KEY_USER_LOGIN, login).apply();
    }

    public static void saveLoginInfo(LoginInfo loginInfo) {
        prefs().edit().putString(KEY_LOGIN_INFO, JsonUtils.toJson(loginInfo)).apply();
    }

    public static LoginInfo getLoginInfo() {
        LoginInfo info = JsonUtils.fromJson(prefs().getString(KEY_LOGIN_INFO, null), LoginInfo.class);
        return info == null ? new LoginInfo() : info;
    }

    /** Keeps the user's login answer with the cached user info, whose other fields stay. */
    public static void saveLoginRespData(LoginRespData data) {
        UserInfoSPCache.mergeUserInfo(JsonUtils.toJson(data));
    }

    public static String getUserId() {
        return getLoginInfo().getUserId();
    }
}
