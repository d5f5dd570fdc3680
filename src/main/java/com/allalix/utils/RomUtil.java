/*
 * Tells vendor systems apart by their build properties. getProp reads the hidden
 * android.os.SystemProperties class through reflection and turns any failure into "". Because of
 * that, the checks built on it never see null.
 */
package com.allalix.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which vendor system the device runs, from its build properties.
 */
public class RomUtil {

    /** MIUI (Xiaomi): the system sets ro.miui.ui.version.name. */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
    }

    /** Flyme (Meizu): the build's display id names it. */
    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        // Build.DISPLAY is checked first; the display-id property is consulted only when
        // Build.DISPLAY does not contain "flyme".
        return (display != null && display.toLowerCase().contains("flyme"))
                || getProp("ro.build.display.id").toLowerCase().contains("flyme");
    }

    /** A system property, or "" when it is not set or cannot be read. */
    static String getProp(String name) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // Calls the static get(name, default) with "" as the default, so an unset property
            // comes back as "".
            Object value = get.invoke(null, name, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
