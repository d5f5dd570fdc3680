/*
 * Robolectric tests of the first start, each through a fresh AppDriver made by launch, where pad
 * picks the pad start over the phone start. Consent is given or refused by tapping the dialog's
 * buttons by their text. The timed waits fix when the splash hands over to the next screen.
 */
package com.allalix.hfs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allalix.hfs.Constants;
import com.allalix.hfs.HfsCommonPref;
import com.allalix.hfs.h5.WebViewActivity;
import com.allalix.hfs.view.PrivacyDialog;
import com.zenbelor.aicoach.AppDriver;
import com.zenbelor.aicoach.homepage.CompanionLoginActivity;
import com.zenbelor.aicoach.homepage.QrCodeActivity;
import com.zenbelor.aicoach.start.launcher.ParentSplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first start as far as the login screens, the privacy dialog and its links. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    private AppDriver driver;

    private AppDriver launch(boolean pad) {
        driver = new AppDriver(pad);
        return driver.launch(null);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void phoneFirstStartAsksConsentThenGoesToLogin() {
        launch(false);
        assertTrue(driver.top() instanceof ParentSplashActivity);
        assertTrue(driver.frontDialog() instanceof PrivacyDialog);
        // Tapping the agree button stores consent at once, before any wait.
        driver.tap("同意");
        assertTrue(HfsCommonPref.isPrivacyAgreed());
        // At 1400 ms after agreeing the splash is still on top, and by 1600 ms the login screen
        // is, so the handover falls between the two.
        driver.waitMs(1400);
        assertTrue(driver.top() instanceof ParentSplashActivity);
        driver.waitMs(200);
        assertTrue(driver.top() instanceof CompanionLoginActivity);
    }

    @Test
    public void padGoesToQrLoginAndLaterStartsSkipTheDialog() {
        launch(true).tap("同意").waitMs(1600);
        assertTrue(driver.top() instanceof QrCodeActivity);
        // A second launch in the same driver finds consent stored and shows no dialog, yet still
        // reaches QrCodeActivity after 1600 ms.
        driver.launch(null);
        assertNull(driver.frontDialog());
        driver.waitMs(1600);
        assertTrue(driver.top() instanceof QrCodeActivity);
    }

    @Test
    public void refusingRecordsItAndStillGoesOn() {
        // Refusing stores the flag as false, and start-up still continues to the login screen.
        launch(false).tap("不同意").waitMs(1600);
        assertFalse(HfsCommonPref.isPrivacyAgreed());
        assertTrue(driver.top() instanceof CompanionLoginActivity);
    }

    @Test
    public void theThreeLinksOpenTheAgreements() {
        launch(false);
        // Each link text is paired with the Constants url its WebViewActivity must load.
        String[][] links = {{"《用户协议》", Constants.LICENSE_URL},
                {"《隐私政策》", Constants.PRIVACY_URL},
                {"《儿童隐私保护指引》", Constants.BOY_PRIVACY_URL}};
        for (String[] link : links) {
            driver.tap(link[0]);
            assertTrue(driver.top() instanceof WebViewActivity);
            assertEquals(link[1], driver.top().getIntent().getStringExtra("url"));
            driver.back();
            // driver.log() is the failure message, and the dialog must still be up after all three
            // round trips.
            assertTrue(driver.log(), driver.top() instanceof ParentSplashActivity);
        }
        assertTrue(driver.frontDialog() instanceof PrivacyDialog);
    }
}
