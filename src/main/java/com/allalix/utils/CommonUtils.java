/*
 * Static helpers for phone-number checks, unit conversion, SIM state, network address, screen
 * metrics and storage size; none keeps state.
 */
package com.allalix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.util.TypedValue;

import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * Small checks and device facts.
 */
public class CommonUtils {
    /**
     * "1", then 3 to 9, then nine digits: "13912345678" matches, "12345678901" fails at its second
     * digit.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** An 11-digit mainland mobile number. */
    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /** dp to pixels on this screen. */
    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 16 dp at density 3 gives 48.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** sp to pixels on this screen. */
    public static int sp2px(float sp) {
        // Uses the system's metrics, font scale included, rather than a context's.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics()));
    }

    /** True when a SIM card is in and ready. */
    public static boolean isSimCardAvailable(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as no SIM.
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** The device's first non-loopback IPv4 address, or "". */
    public static String getIpAddress() {
        try {
            // Returns the first match in the order the interfaces are listed; a socket error or a
            // null interface list is swallowed and gives "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static int getScreenWidth(Context context) {
        // Pixel sizes of the display as this context's resources report them.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
    /** dp in pixels on this screen. */
    public static int dp2px(int dp) {
        // Unlike the Context overload, reads the density from Resources.getSystem().
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The size of the data storage, in whole GB, such as "64GB". */
    public static String getStorageInfo() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Binary gigabytes, truncated: 59.6 GiB of total space reads "59GB".
        return (stat.getTotalBytes() / (1024L * 1024 * 1024)) + "GB";
    }
}
