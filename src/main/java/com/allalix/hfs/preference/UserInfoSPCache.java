package com.allalix.hfs.preference;

import android.content.SharedPreferences;

import com.allalix.hfs.HfsApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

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

    /** Writes the fields of json over the cached user info. */
    public static void mergeUserInfo(String json) {
        try {
            String old = getUserInfoJson();
            JSONObject info = old.isEmpty() ? new JSONObject() : new JSONObject(old);
            JSONObject update = new JSONObject(json);
            for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
                String key = keys.next();
                info.put(key, update.get(key));
            }
            saveUserInfo(info.toString());
        } catch (Exception e) {
            saveUserInfo(json);
        }
    }

    /** The selected one of the students linked to the user, or null. */
    static JSONObject getSelectedStudent() {
        try {
            JSONArray students = new JSONObject(getUserInfoJson()).optJSONArray("linkedStudent");
            for (int i = 0; students != null && i < students.length(); i++) {
                if (students.getJSONObject(i).optBoolean("isSelect")) {
                    return students.getJSONObject(i);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String getStudentId() {
        JSONObject student = getSelectedStudent();
        return student == null ? "" : student.optString("studentId");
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
