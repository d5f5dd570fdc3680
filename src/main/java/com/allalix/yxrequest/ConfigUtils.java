/*
 * Holds process-wide environment flags and rewrites a service's declared base URL to match them.
 * An override taken from a system property wins over both flags. useRelease is checked before
 * usePrerelease.
 */
package com.allalix.yxrequest;

/**
 * Decides the server address every service uses. Release is the default environment; prerelease
 * and the test environment are picked on the debug switches of the login screens. The system
 * property "aicoach.api.url" (one setting) points every service at another server, such as the API
 * stand-in on this machine, whatever the flags say.
 */
public class ConfigUtils {
    public static final String API_URL_PROPERTY = "aicoach.api.url";
    private static boolean useRelease = true;
    private static boolean usePrerelease = false;

    public static void setUseRelease(boolean value) {
        useRelease = value;
    }

    public static void setUsePrerelease(boolean value) {
        usePrerelease = value;
    }

    public static boolean isUseRelease() {
        return useRelease;
    }

    public static boolean isUsePrerelease() {
        return usePrerelease;
    }

    /**
     * The address to use for a service declared with baseUrl ("https://host/"): the override if
     * set, else the host itself on release, "pre-host" on prerelease, "test-host" otherwise.
     */
    public static String getBaseUrl(String baseUrl) {
        // The property is read on every call, so setting it takes effect for services created
        // afterwards.
        String override = System.getProperty(API_URL_PROPERTY);
        if (override != null && !override.isEmpty()) {
            // A trailing "/" is added when missing, since Retrofit requires the base URL to end
            // with one.
            return override.endsWith("/") ? override : override + "/";
        }
        if (useRelease) {
            return baseUrl;
        }
        String prefix = usePrerelease ? "pre-" : "test-";
        int hostStart = baseUrl.indexOf("://") + 3;
        return baseUrl.substring(0, hostStart) + prefix + baseUrl.substring(hostStart);
    }
}
