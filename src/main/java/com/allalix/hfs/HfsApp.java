package com.allalix.hfs;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.allalix.hfs.room.common.impl.AccountDaoImpl;
import com.allalix.yxrequest.YxServerAPI;

/**
 * The application: routes, the HTTP client and the login state.
 */
public class HfsApp extends Application {
    private static HfsApp instance;
    private boolean pushStopped = true;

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
        pushStopped = stop;
    }

    public boolean isPushStopped() {
        return pushStopped;
    }

    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getVersionCode() {
        return packageInfo().versionCode;
    }

    public String getVersionName() {
        return packageInfo().versionName;
    }
}
