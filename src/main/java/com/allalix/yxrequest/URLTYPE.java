/*
 * Lists the app's own server addresses, each resolved through ConfigUtils.
 */
package com.allalix.yxrequest;

/**
 * The app's own servers: requests to them carry the session cookie and may renew it.
 */
public enum URLTYPE {
    XDBX("https://api.example/");

    private final String baseUrl;

    URLTYPE(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The address in use, as ConfigUtils decides it. */
    public String getUrl() {
        // Resolved on every call, so a flag changed later also changes the address this returns.
        return ConfigUtils.getBaseUrl(baseUrl);
    }
}
