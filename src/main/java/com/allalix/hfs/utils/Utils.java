package com.allalix.hfs.utils;

/**
 * Small helpers for what pages hand to the app.
 */
public class Utils {

    /** Base64 data without its data URL prefix ("data:image/png;base64,"), and without blanks. */
    public static String formatBase64(String base64) {
        if (base64 == null) {
            return "";
        }
        int comma = base64.indexOf("base64,");
        String data = comma >= 0 ? base64.substring(comma + "base64,".length()) : base64;
        return data.replaceAll("\\s", "");
    }
}
