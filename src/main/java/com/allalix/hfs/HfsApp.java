/*
 * The application object is a process-wide singleton set in onCreate. After that, getInstance
 * serves every static caller, including HfsCommonPref's preference access, and before it
 * getInstance returns null. The class also builds the intent helper on first use, wraps the login
 * and user caches in static helpers, starts the push service, and reads version data from the
 * package manager.
 */
package com.allalix.hfs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.allalix.hfs.h5.WebViewActivity;
import com.allalix.hfs.preference.StudentInfoSPCache;
import com.allalix.hfs.preference.UserInfoSPCache;
import com.allalix.hfs.room.common.impl.AccountDaoImpl;
import com.allalix.yxrequest.YxServerAPI;
import com.allalix.push.YxPush;
import com.zenbelor.aicoach.impl.IntentHelpImpl;
import com.zenbelor.aicoach.push.PushHandlerIml;

import cn.jpush.android.api.JPushInterface;

import cn.jiguang.api.utils.JCollectionAuth;

/**
 * The application: routes, the HTTP client and the login state.
 */
public class HfsApp extends Application {
    private static HfsApp instance;
    /**
     * Starts true and changes only through managePush.
     */
    private boolean pushStopped = true;
    private AbstractIntentHelp intentHelp;

    public static HfsApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ARouter.init(this);
    }

    /**
     * Sets up what the first screen needs: the HTTP client with the app type and version headers.
     */
    public void initConfig(HfsApp app) {
        YxServerAPI.getInstance();
    }

    /** The app's screens other parts of the code open (login, ads, customer service...). */
    public AbstractIntentHelp getIntentHelp() {
        // Created on the first request and kept for the life of the process; IntentHelpImpl is the
        // only type this method creates.
        if (intentHelp == null) {
            intentHelp = new IntentHelpImpl();
        }
        return intentHelp;
    }

    /** The app id the WeChat SDK is registered with. */
    public String getWxId() {
        return getString(R.string.wx_app_id);
    }

    /** This build is the parents' app; a student client is the one in student mode. */
    public boolean isStudentClient() {
        // Returns the negation of the "parent_mode" preference, which defaults to true, so a fresh
        // install reports false.
        return !HfsCommonPref.isParentMode();
    }

    /** Opens the membership page. */
    public void startCareerVip(Activity activity) {
        activity.startActivity(new Intent(activity, WebViewActivity.class)
                .putExtra("url", Constants.getH5Url(Constants.VIP_PATH)).putExtra("IS_HIDE_TITLE", true));
    }

    /** True when a student is linked to the logged-in user. */
    public static boolean isBindStudent() {
        return !UserInfoSPCache.getStudentId().isEmpty();
    }

    public static void clearCookie() {
        StudentInfoSPCache.saveCookie("");
    }

    public static void clearUserInfo() {
        // Clears both the cached user JSON and the stored LoginInfo. The LoginInfo is replaced
        // with an empty object, so getLoginInfo still returns a non-null value.
        UserInfoSPCache.saveUserInfo("");
        HfsCommonPref.saveLoginInfo(new com.allalix.yxrequest.users.entity.LoginInfo());
    }

    public static boolean isUserLogin() {
        return HfsCommonPref.isUserLogin();
    }

    public static void setIsLogin(boolean login) {
        HfsCommonPref.setUserLogin(login);
    }

    /**
     * Drops the open account database so the next use sees the newly logged-in user.
     */
    public static void resetDaoSession() {
        AccountDaoImpl.Companion.reset();
    }

    /**
     * Push messages are received only after consent: stop is true until then.
     */
    public void managePush(boolean stop) {
        // Only records the flag that isPushStopped reports; the push SDK itself is not called
        // here.
        pushStopped = stop;
    }

    /** Starts the push service once the user has consented; opened pushes go to the app's push handler. */
    public void initJPush() {
        // The consent flag handed to the push SDK is read from the preferences at the moment of
        // this call.
        JCollectionAuth.setAuth(this, HfsCommonPref.isPrivacyAgreed());
        JPushInterface.init(this);
        YxPush.Companion.setHandler(new PushHandlerIml());
    }

    public boolean isPushStopped() {
        return pushStopped;
    }

    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the running app's own package. A NameNotFoundException is rethrown
            // unchecked, so the version getters never return a value from a failed lookup.
            throw new IllegalStateException(e);
        }
    }

    /** The app's id on the version service, which the update check asks about. */
    public String getAppVmId() {
        return getString(R.string.app_vm_id);
    }

    public int getVersionCode() {
        // The package info is fetched anew on every call.
        return packageInfo().versionCode;
    }

    public String getVersionName() {
        return packageInfo().versionName;
    }
}
