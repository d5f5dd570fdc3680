/*
 * Wraps one private SharedPreferences file reached through HfsApp's instance, so every method
 * needs the application to have been created. Writes use apply, which updates the in-memory values
 * at once and writes to disk later. LoginInfo is stored here as JSON. User and linked-student data
 * live in UserInfoSPCache's JSON, which this class merges into or edits in place.
 */
package com.allalix.hfs;

import android.content.Context;
import android.content.SharedPreferences;

import com.allalix.hfs.preference.UserInfoSPCache;
import com.allalix.networkmodule.utils.JsonUtils;
import com.allalix.yxrequest.companionUser.entity.LoginRespData;
import com.allalix.yxrequest.users.entity.LoginInfo;
import com.allalix.yxrequest.userCenter.entity.UserSnapshot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The app's own settings: consent, login state and the logged-in user's ids.
 */
public class HfsCommonPref {
    private static final String NAME = "hfs_common";
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String KEY_USER_LOGIN = "user_login";
    private static final String KEY_LOGIN_INFO = "login_info";

    static SharedPreferences prefs() {
        return HfsApp.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isPrivacyAgreed() {
        // Defaults to false, so consent must be stored once before this reports true.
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
        // A missing key passes null to JsonUtils.fromJson. Whatever that returns, a null result is
        // replaced by an empty LoginInfo, so callers never get null.
        LoginInfo info = JsonUtils.fromJson(prefs().getString(KEY_LOGIN_INFO, null), LoginInfo.class);
        return info == null ? new LoginInfo() : info;
    }

    /** Keeps the user's login answer with the cached user info, whose other fields stay. */
    public static void saveLoginRespData(LoginRespData data) {
        UserInfoSPCache.mergeUserInfo(JsonUtils.toJson(data));
    }

    /** Keeps the user centre's snapshot of the user with the cached user info. */
    public static void saveUserSnapshot(UserSnapshot snapshot) {
        UserInfoSPCache.mergeUserInfo(JsonUtils.toJson(snapshot));
    }

    /** Writes the fields of a linked student over the cached one with the same id. */
    public static void saveLinkedStudent(UserSnapshot.LinkedStudentBean student) {
        if (student == null) {
            return;
        }
        try {
            // Any JSON error, including an empty or malformed cached string, lands in the catch
            // and leaves the cache unchanged.
            JSONObject info = new JSONObject(UserInfoSPCache.getUserInfoJson());
            JSONArray students = info.optJSONArray("linkedStudent");
            JSONObject update = new JSONObject(JsonUtils.toJson(student));
            // A missing "linkedStudent" array skips the loop, but the info is still saved back.
            // Every entry with a matching id is updated, not only the first.
            for (int i = 0; students != null && i < students.length(); i++) {
                JSONObject cached = students.getJSONObject(i);
                // An absent cached "studentId" reads as "", so it matches only an empty id from
                // the bean.
                if (cached.optString("studentId").equals(student.getStudentId())) {
                    for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Keys from the update overwrite cached keys, and keys found only in the
                        // cache stay. For example, cached {studentId:"1", name:"A", grade:3} with
                        // update {studentId:"1", name:"B"} becomes {studentId:"1", name:"B",
                        // grade:3}.
                        cached.put(key, update.get(key));
                    }
                }
            }
            UserInfoSPCache.saveUserInfo(info.toString());
        } catch (JSONException ignored) {
        }
    }

    /** The video player's gesture guide shows until the user has seen it once. */
    public static boolean isShowVideoGestureGuide() {
        // Defaults to true, so the guide keeps showing until setShowVideoGestureGuide(false) is
        // stored.
        return prefs().getBoolean("show_video_gesture_guide", true);
    }

    public static void setShowVideoGestureGuide(boolean show) {
        prefs().edit().putBoolean("show_video_gesture_guide", show).apply();
    }

    public static boolean isEyeProtectOn() {
        return prefs().getBoolean("eye_protect_on", false);
    }

    public static void setEyeProtectOn(boolean on) {
        prefs().edit().putBoolean("eye_protect_on", on).apply();
    }

    /** The app is used by a parent (this build: always); a student client would say false. */
    public static boolean isParentMode() {
        // No method of this class writes "parent_mode", so the default true applies unless some
        // other code stores the key.
        return prefs().getBoolean("parent_mode", true);
    }

    /** Files are named by the student number instead of the name. */
    public static boolean useStudentNo() {
        return prefs().getBoolean("use_student_no", false);
    }

    public static String getUserId() {
        // Goes through getLoginInfo, so with nothing stored it returns the user id of an empty
        // LoginInfo.
        return getLoginInfo().getUserId();
    }
}
