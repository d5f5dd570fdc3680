package com.allalix.hfs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.allalix.hfs.ARouterRouteCache;
import com.allalix.hfs.Constants;
import com.allalix.hfs.HfsCommonPref;
import com.allalix.hfs.h5.WebViewActivity;
import com.allalix.hfs.view.PrivacyDialog;
import com.zenbelor.aicoach.AppDriver;
import com.zenbelor.aicoach.start.launcher.ParentSplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A1 (as far as the login routes) and A2: the first start, the privacy dialog and its links. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    private AppDriver driver;

    /** Stands a plain activity in for a login route a later part of the app brings in. */
    private static class LoginRouteSeen extends Activity {
    }

    private AppDriver launch(boolean pad, String loginRoute) throws Exception {
        driver = new AppDriver(pad);
        ARouterRouteCache.putRoute(loginRoute, LoginRouteSeen.class);
        return driver.launch(null);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void phoneFirstStartAsksConsentThenGoesToLogin() throws Exception {
        launch(false, "/app/companionLoginActivity");
        assertTrue(driver.top() instanceof ParentSplashActivity);
        assertTrue(driver.frontDialog() instanceof PrivacyDialog);
        driver.tap("同意");
        assertTrue(HfsCommonPref.isPrivacyAgreed());
        driver.waitMs(1400);
        assertTrue(driver.top() instanceof ParentSplashActivity);
        driver.waitMs(200);
        assertTrue(driver.top() instanceof LoginRouteSeen);
    }

    @Test
    public void padGoesToQrLoginAndLaterStartsSkipTheDialog() throws Exception {
        launch(true, "/app/padQrCodeActivity").tap("同意").waitMs(1600);
        assertTrue(driver.top() instanceof LoginRouteSeen);
        driver.launch(null);
        assertNull(driver.frontDialog());
        driver.waitMs(1600);
        assertTrue(driver.top() instanceof LoginRouteSeen);
    }

    @Test
    public void refusingRecordsItAndStillGoesOn() throws Exception {
        launch(false, "/app/companionLoginActivity").tap("不同意").waitMs(1600);
        assertFalse(HfsCommonPref.isPrivacyAgreed());
        assertTrue(driver.top() instanceof LoginRouteSeen);
    }

    @Test
    public void theThreeLinksOpenTheAgreements() throws Exception {
        launch(false, "/app/companionLoginActivity");
        String[][] links = {{"《用户协议》", Constants.FIRST_AGREEMENT_URL},
                {"《隐私政策》", Constants.SECOND_AGREEMENT_URL},
                {"《儿童隐私保护指引》", Constants.THIRD_AGREEMENT_URL}};
        for (String[] link : links) {
            driver.tap(link[0]);
            assertTrue(driver.top() instanceof WebViewActivity);
            assertEquals(link[1], driver.top().getIntent().getStringExtra("url"));
            driver.back();
            assertTrue(driver.log(), driver.top() instanceof ParentSplashActivity);
        }
        assertTrue(driver.frontDialog() instanceof PrivacyDialog);
    }
}
