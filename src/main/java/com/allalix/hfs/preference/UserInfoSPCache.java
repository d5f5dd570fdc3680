package com.allalix.hfs.preference;

import android.content.SharedPreferences;

import com.allalix.hfs.HfsApp;

import org.json.JSONObject;

/**
 * The user info JSON the server last sent (GET /xdbx/user/info) and the tokens read from it.
 */
public class UserInfoSPCache {
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_BASIC_AUTH = "basic_auth_token";

    static SharedPreferences prefs() {
        return HfsApp.getInstance().getSharedPreferences("user_info_sp", 0);
    }

    public static void saveUserInfo(String json) {
        prefs().edit().putString(KEY_USER_INFO, json).apply();
    }

    public static String getUserInfoJson() {
        return prefs().getString(KEY_USER_INFO, "");
    }

    static String getUserInfoField(String name) {
        try {
            return new JSONObject(getUserInfoJson()).optString(name, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCbsToken() {
        return getUserInfoField("cbsToken");
    }

    public static String getBasicAuthToken() {
        return prefs().getString(KEY_BASIC_AUTH, "");
    }
}
