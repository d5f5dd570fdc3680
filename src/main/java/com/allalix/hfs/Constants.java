/*
 * Builds H5 addresses by joining a host that ends in a slash with a relative path, so paths must
 * not begin with a slash. getH5Url and getMobileHfs differ only in the host they use.
 */
package com.allalix.hfs;

/**
 * Addresses of the H5 pages the app opens.
 */
public class Constants {
    public static final String H5_HOST = "https://h5.example/";
    /** The H5 app of the phone and pad tabs. */
    public static final String MOBILE_HFS_HOST = "https://m.h5.example/";
    public static final String VIP_PATH = "pages/vip/index";

    /** 《用户协议》, 《隐私政策》 and 《儿童隐私保护指引》. */
    public static final String LICENSE_URL = H5_HOST + "agreement/license.html";
    public static final String PRIVACY_URL = H5_HOST + "agreement/privacy.html";
    public static final String BOY_PRIVACY_URL = H5_HOST + "agreement/children-privacy.html";

    /** A page of the H5 site. */
    public static String getH5Url(String path) {
        // For example, getH5Url(VIP_PATH) gives H5_HOST followed by "pages/vip/index".
        return H5_HOST + path;
    }

    /** A page of the H5 app the main tabs show. */
    public static String getMobileHfs(String path) {
        return MOBILE_HFS_HOST + path;
    }
}
