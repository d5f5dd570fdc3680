/*
 * Keeps the cookie and a cached info string in its own preferences file. The student's name,
 * number and book profile are read from and written into the user info JSON that UserInfoSPCache
 * holds. In that JSON the grade sits under the selected student's book_profile and the region at
 * the top level.
 */
package com.allalix.hfs.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.allalix.hfs.HfsApp;
import com.allalix.networkmodule.utils.JsonUtils;
import com.allalix.yxrequest.tikuApi.request.BaseBookProfileReq;
import com.allalix.yxrequest.tikuApi.request.BookProfileReq;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session cookie of the app server and the cached student info.
 */
public class StudentInfoSPCache {
    private static final String KEY_COOKIE = "cookie";
    private static final String KEY_CACHED_INFO = "cached_info";

    static SharedPreferences prefs() {
        return HfsApp.getInstance().getSharedPreferences("student_info_sp", Context.MODE_PRIVATE);
    }

    public static void setCachedInfo(String info) {
        prefs().edit().putString(KEY_CACHED_INFO, info).apply();
    }

    public static String getCookie() {
        return prefs().getString(KEY_COOKIE, "");
    }

    /** The user's book profile: the selected student's grade and the user's region. */
    public static BaseBookProfileReq getBookProfile() {
        BaseBookProfileReq profile = new BaseBookProfileReq();
        JSONObject student = UserInfoSPCache.getSelectedStudent();
        // Without a selected student, or without its book_profile, the grade stays unset. A
        // book_profile that has no grade sets the grade to null through optString's fallback.
        if (student != null && student.optJSONObject("book_profile") != null) {
            profile.setGrade(student.optJSONObject("book_profile").optString("grade", null));
        }
        // getUserInfoField returns a nested object as its JSON text, and fromJson turns that text
        // into a RegionBean.
        profile.setRegion(JsonUtils.fromJson(UserInfoSPCache.getUserInfoField("region"), BookProfileReq.RegionBean.class));
        return profile;
    }

    /** Keeps the book profile: the grade with the selected student, the region with the user. */
    public static void saveBookProfile(BookProfileReq profile) {
        try {
            // An empty cache throws JSONException here, so nothing is saved before the user info
            // exists.
            JSONObject info = new JSONObject(UserInfoSPCache.getUserInfoJson());
            JSONArray students = info.optJSONArray("linkedStudent");
            // The loop does not stop at the first match, so every student marked isSelect gets the
            // new book_profile.
            for (int i = 0; students != null && i < students.length(); i++) {
                if (students.getJSONObject(i).optBoolean("isSelect")) {
                    // The whole book_profile is replaced by one that holds only grade. A null
                    // grade leaves it empty, because org.json's put removes a key set to null, and
                    // getGradeName then falls back to the user's grade.
                    students.getJSONObject(i).put("book_profile", new JSONObject().put("grade", profile.getGrade()));
                }
            }
            // A null region leaves the stored region as it was.
            if (profile.getRegion() != null) {
                info.put("region", new JSONObject(JsonUtils.toJson(profile.getRegion())));
            }
            UserInfoSPCache.saveUserInfo(info.toString());
        } catch (JSONException ignored) {
        }
    }

    public static String getStudentName() {
        JSONObject student = UserInfoSPCache.getSelectedStudent();
        return student == null ? "" : student.optString("name");
    }

    public static String getStudentNo() {
        JSONObject student = UserInfoSPCache.getSelectedStudent();
        return student == null ? "" : student.optString("studentNo");
    }

    public static void saveCookie(String cookie) {
        prefs().edit().putString(KEY_COOKIE, cookie).apply();
    }
}
