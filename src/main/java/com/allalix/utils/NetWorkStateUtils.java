/*
 * Reports the device's connection state, its mobile network type and operator, and the current
 * Wi-Fi SSID and signal. Every call queries the system services afresh, so nothing is cached
 * between calls. A missing service or no active network yields false, "" or 0 instead of an
 * exception.
 */
package com.allalix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The state of the device's network.
 */
public class NetWorkStateUtils {
    /**
     * Returns null both when the connectivity service is unavailable and when no network is
     * active. Callers treat either case as "not connected".
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The network must be connected as well as of Wi-Fi type, so a Wi-Fi network that is still
        // connecting counts as false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** The mobile network's type, such as "LTE". */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The subtype name comes from the active network, whatever its type, and is "" when there
        // is none.
        return info == null ? "" : info.getSubtypeName();
    }

    /** The mobile network's operator name. */
    public static String getNetworkOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    private static WifiInfo wifiInfo(Context context) {
        // The manager is taken from the application context, so it does not hold on to an
        // activity.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }

    public static String getWifiSsid(Context context) {
        WifiInfo info = wifiInfo(context);
        // Returns the SSID exactly as WifiInfo gives it, which may include surrounding double
        // quotes.
        return info == null ? "" : info.getSSID();
    }

    /** The Wi-Fi signal strength in dBm. */
    public static int getWifiRssi(Context context) {
        WifiInfo info = wifiInfo(context);
        // Real RSSI values are negative dBm, so the 0 returned here marks that no reading is
        // available.
        return info == null ? 0 : info.getRssi();
    }
}
