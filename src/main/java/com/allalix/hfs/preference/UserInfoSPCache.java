/*
 * Stores the user info JSON as one string and answers every field question by parsing that string
 * again. Callers therefore get fresh JSONObjects, and changing them changes nothing stored. Parse
 * failures, including the empty default before the first save, are caught and become empty strings
 * or null. The same file also keeps the current tab, module limits, course seek times and feature
 * badges under their own keys.
 */
package com.allalix.hfs.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.allalix.hfs.HfsApp;
import com.allalix.networkmodule.utils.JsonUtils;
import com.allalix.yxrequest.career.famous.entity.CoursePackDetail;
import com.allalix.yxrequest.config.entity.ModuleConfig;
import com.allalix.yxrequest.enums.PadModuleEnum;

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
        return HfsApp.getInstance().getSharedPreferences("user_info_sp", Context.MODE_PRIVATE);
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
            // An empty cache starts from an empty object, so the first merge keeps just json's
            // fields.
            JSONObject info = old.isEmpty() ? new JSONObject() : new JSONObject(old);
            JSONObject update = new JSONObject(json);
            for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // The copy is top-level only, so a nested value such as region is replaced whole
                // rather than merged. For example, old {nick:a, region:{...}} with update {nick:b}
                // keeps region and sets nick to b.
                info.put(key, update.get(key));
            }
            saveUserInfo(info.toString());
        } catch (Exception e) {
            // If either string is not valid JSON, json is stored as given and the old info is
            // dropped.
            saveUserInfo(json);
        }
    }

    /** The selected one of the students linked to the user, or null. */
    public static JSONObject getSelectedStudent() {
        try {
            JSONArray students = new JSONObject(getUserInfoJson()).optJSONArray("linkedStudent");
            // The first student whose isSelect is true wins; a missing isSelect counts as false.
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

    public static String getUserInfoField(String name) {
        try {
            // A missing field gives an empty string. A non-string value comes back as its text,
            // and a nested object as its JSON, which getBookProfile relies on to read region.
            return new JSONObject(getUserInfoJson()).optString(name, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** The tab of the pad's main screen in use. */
    public static void setCurrentTab(int tab) {
        prefs().edit().putInt("current_tab", tab).apply();
    }

    /** The module of the tab in use ("" for a tab that is no module). */
    public static String getCurrentModule() {
        // Tab 0 is assumed before setCurrentTab has run. A null from fromTab gives an empty
        // string.
        PadModuleEnum module = PadModuleEnum.fromTab(prefs().getInt("current_tab", 0));
        return module == null ? "" : module.getModule();
    }

    public static void saveModuleConfig(ModuleConfig config) {
        prefs().edit().putString("module_config", JsonUtils.toJson(config)).apply();
    }

    /** The usage limits of the modules as last received (empty before the first answer). */
    public static ModuleConfig getModuleConfig() {
        ModuleConfig config = JsonUtils.fromJson(prefs().getString("module_config", null), ModuleConfig.class);
        // A null from fromJson gives a new ModuleConfig, so callers never get null.
        return config == null ? new ModuleConfig() : config;
    }

    /** Where the video of a course pack was left off (ms), 0 before it was watched. */
    public static long getCourseSeekTime(CoursePackDetail course) {
        // The key joins id and subject: for example, id 7 and subject math give seek_7_math. It
        // must stay the same as the key in saveCourseSeekTime.
        return prefs().getLong("seek_" + course.getId() + "_" + course.getSubject(), 0);
    }

    public static void saveCourseSeekTime(CoursePackDetail course) {
        // Stores the course's own seekTime under the key that getCourseSeekTime reads.
        prefs().edit().putLong("seek_" + course.getId() + "_" + course.getSubject(), course.getSeekTime()).apply();
    }

    public static String getUserId() {
        return getUserInfoField("id");
    }

    public static String getAvatar() {
        return getUserInfoField("avatar");
    }

    public static String getPhone() {
        return getUserInfoField("phone");
    }


    /** The province of the user's region ("" when none). */
    public static String getKeyXdbxLocationProvince() {
        try {
            JSONObject region = new JSONObject(getUserInfoJson()).optJSONObject("region");
            return region == null ? "" : region.optString("province", "");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNickname() {
        return getUserInfoField("nick");
    }

    /** The selected student's grade, else the user's. */
    public static String getGradeName() {
        JSONObject student = getSelectedStudent();
        JSONObject profile = student == null ? null : student.optJSONObject("book_profile");
        String grade = profile == null ? "" : profile.optString("grade", "");
        // For example, a selected student without book_profile, or with an empty grade, falls back
        // to the user's top-level grade field.
        return grade.isEmpty() ? getUserInfoField("grade") : grade;
    }

    /** The user's region as shown: province and city, such as "浙江省杭州市". */
    public static String getRegion() {
        try {
            JSONObject region = new JSONObject(getUserInfoJson()).optJSONObject("region");
            // Each missing part counts as empty, so a region with only a province shows just the
            // province.
            return region == null ? "" : region.optString("province") + region.optString("city");
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the "new" badge of a feature version still shows (until its entry is opened). */
    public static boolean isShowFeatureUpdate(String key) {
        // Each key gets its own entry with the feature_update_ prefix, and a key never written
        // reads true.
        return prefs().getBoolean("feature_update_" + key, true);
    }

    public static void setShowFeatureUpdate(String key, boolean show) {
        prefs().edit().putBoolean("feature_update_" + key, show).apply();
    }

    public static String getCbsToken() {
        return getUserInfoField("cbsToken");
    }

    public static String getBasicAuthToken() {
        // Read from the preferences directly, not from the user info JSON as getCbsToken is.
        return prefs().getString(KEY_BASIC_AUTH, "");
    }
}
