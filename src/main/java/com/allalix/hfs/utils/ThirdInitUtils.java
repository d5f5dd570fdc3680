package com.allalix.hfs.utils;

import com.allalix.hfs.HfsApp;
import com.allalix.hfs.HfsCommonPref;

/**
 * Starts the third-party services that may run only after the privacy consent.
 */
public class ThirdInitUtils {
    public static void initThirdParty() {
        if (HfsCommonPref.isPrivacyAgreed()) {
            HfsApp.getInstance().managePush(false);
        }
    }
}
