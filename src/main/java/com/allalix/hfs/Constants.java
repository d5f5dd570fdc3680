package com.allalix.hfs;

/**
 * Addresses of the H5 pages the app opens.
 */
public class Constants {
    public static final String H5_HOST = "https://h5.example/";

    /** 《用户协议》, 《隐私政策》 and 《儿童隐私保护指引》. */
    public static final String LICENSE_URL = H5_HOST + "agreement/license.html";
    public static final String PRIVACY_URL = H5_HOST + "agreement/privacy.html";
    public static final String BOY_PRIVACY_URL = H5_HOST + "agreement/children-privacy.html";
}
