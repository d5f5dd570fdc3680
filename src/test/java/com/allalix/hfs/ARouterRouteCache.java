/*
 * prepare must run before ARouter.init. It first resets ARouter's static state through reflection.
 * It then collects route class names from class-path directories and writes them to the
 * preferences cache that init reads.
 */
package com.allalix.hfs;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Does the host's part of ARouter's start under Robolectric: there is no dex file to scan, so the
 * route classes on the class path are written into ARouter's route cache before ARouter.init, and
 * ARouter's static state is reset for each new Application.
 */
public final class ARouterRouteCache {
    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    static void prepare(Application app) throws Exception {
        // Both ARouter and _ARouter keep a static hasInit; left true from an earlier Application,
        // init would be skipped, so each is set false with a null target.
        for (Class<?> c : new Class<?>[]{ARouter.class, Class.forName("com.alibaba.android.arouter.launcher._ARouter")}) {
            Field hasInit = c.getDeclaredField("hasInit");
            hasInit.setAccessible(true);
            hasInit.setBoolean(null, false);
        }
        Method clear = warehouse().getDeclaredMethod("clear");
        clear.setAccessible(true);
        clear.invoke(null);
        Set<String> routes = new HashSet<>();
        // Jar entries and missing directories make listFiles return null and are skipped. A
        // directory holding ARouter$$X.class adds com.alibaba.android.arouter.routes.ARouter$$X,
        // with the .class suffix cut off. The set drops duplicates.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File[] files = new File(entry, ROUTES).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                String name = files[i].getName();
                if (name.endsWith(".class") && name.startsWith("ARouter$$")) {
                    routes.add(ROUTES.replace('/', '.') + "." + name.substring(0, name.length() - 6));
                }
            }
        }
        // The installed version name and code are stored beside the set so ARouter sees no new
        // version and reads the cached set; commit writes synchronously.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        app.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit()
                .putStringSet("ROUTER_MAP", routes)
                .putString("LAST_VERSION_NAME", info.versionName)
                .putInt("LAST_VERSION_CODE", info.versionCode)
                .commit();
    }

    private static Class<?> warehouse() throws ClassNotFoundException {
        return Class.forName("com.alibaba.android.arouter.core.Warehouse");
    }
}
