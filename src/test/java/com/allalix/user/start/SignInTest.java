/*
 * Tests every sign-in path from a cold launch: phone code login, one-click login with a carrier
 * token, the pad's QR login bound by a parent, and test-account picking. They also cover outside
 * authorisation and pad QR checks through SplashPresenter, and the environment switches that
 * choose the base URL. start builds a phone or pad driver, launches, agrees to the consent dialog
 * and waits for the login screen. The environment checkboxes write static switches in ConfigUtils,
 * and tearDown resets them to release so the next test is not left on another environment. The
 * parent's side of a pad binding is played by driver.parentBinds, with the token read from the QR
 * code on screen.
 */
package com.allalix.user.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.allalix.hfs.HfsApp;
import com.allalix.hfs.HfsCommonPref;
import com.allalix.hfs.preference.StudentInfoSPCache;
import com.allalix.hfs.preference.UserInfoSPCache;
import com.allalix.hfs.start.SplashActivity;
import com.allalix.hfs.start.SplashPresenter;
import com.allalix.user.start.activity.BaseLoginActivity;
import com.allalix.user.start.activity.VerificationCodeActivity;
import com.allalix.user.start.test.TestAccountActivity;
import com.allalix.yxrequest.ConfigUtils;
import com.zenbelor.aicoach.AppDriver;
import com.zenbelor.aicoach.R;
import com.zenbelor.aicoach.homepage.CompanionLoginActivity;
import com.zenbelor.aicoach.homepage.NewMainActivity;
import com.zenbelor.aicoach.homepage.PadMainActivity;
import com.zenbelor.aicoach.homepage.QrCodeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Sign-in on the phone and the pad, test accounts, environments. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * An account the server knows, used for phone logins.
     */
    private static final String PHONE = "13800000001";
    private AppDriver driver;

    private AppDriver start(boolean pad) {
        driver = new AppDriver(pad);
        // Consent is tapped first; 1600 ms lets the launch screen move on to the login or QR
        // screen.
        return driver.launch(null).tap("同意").waitMs(1600);
    }

    @After
    public void tearDown() {
        driver.stop();
        // ConfigUtils keeps these switches beyond the driver, so they are reset after every test.
        ConfigUtils.setUseRelease(true);
        ConfigUtils.setUsePrerelease(false);
    }

    @Test
    public void phoneLogsInWithTheCodeTheServerSent() {
        start(false);
        assertTrue(driver.top() instanceof CompanionLoginActivity);
        // The agreement box is not ticked yet, so asking for a code opens the agreement dialog
        // instead of sending one.
        driver.type("et_login_account", PHONE).tap("getSmsCodeBtn");
        // The agreement is not ticked yet: its dialog links each title to its page, ticks it and sends the code.
        driver.tap("《隐私政策》");
        // A title in the dialog opens the privacy web page at PRIVACY_URL.
        assertEquals(com.allalix.hfs.Constants.PRIVACY_URL, driver.top().getIntent().getStringExtra("url"));
        // Back returns to the dialog; its OK button ticks the agreement, sends the code and opens
        // the code page.
        driver.back().tap("okBtn").waitFor(VerificationCodeActivity.class);
        // The code typed is the one the server sent to this phone.
        driver.waitMs(300).type("verifyCodeEt", driver.server.lastCode(PHONE)).waitFor(NewMainActivity.class);
        assertTrue(HfsApp.isUserLogin());
        // The session cookie is stored with its name.
        assertTrue(StudentInfoSPCache.getCookie().startsWith("xdbx-sid="));
        assertEquals("st0001", UserInfoSPCache.getStudentId());
    }

    @Test
    public void malformedPhoneAndWrongCodeStay() {
        // The number fails the format check, so OK shows the error toast and stays.
        start(false).type("et_login_account", "12345678901").tap("getSmsCodeBtn").tap("okBtn");
        assertEquals("输入手机格式有误", driver.lastToast());
        driver.type("et_login_account", PHONE).tap("okBtn").waitFor(VerificationCodeActivity.class);
        // Types a code that differs from the one sent: "111111" if the server sent "000000", else
        // "000000".
        driver.waitMs(300).type("verifyCodeEt", "000000".equals(driver.server.lastCode(PHONE)) ? "111111" : "000000").waitMs(500);
        assertEquals("验证码错误", driver.lastToast());
        assertTrue(driver.top() instanceof VerificationCodeActivity);
        // A wrong code keeps the code page and leaves the user logged out.
        assertFalse(HfsApp.isUserLogin());
    }

    @Test
    public void oneClickLoginWithTheCarrierToken() {
        BaseLoginActivity login = (BaseLoginActivity) start(false).top();
        // The presenter is called directly with the token a carrier login would deliver; "refused"
        // is rejected by the server.
        login.getPresenter().loginByToken("refused");
        // Polls up to 50 × 100 ms until a toast shows.
        for (int i = 0; i < 50 && driver.lastToast() == null; i++) driver.waitMs(100);
        assertEquals("一键登录失败", driver.lastToast());
        login.getPresenter().loginByToken("phone:13900000002");
        driver.waitFor(NewMainActivity.class);
        assertTrue(HfsApp.isUserLogin());
        // A token carrying a phone number logs in as that phone.
        assertTrue(UserInfoSPCache.getUserInfoJson().contains("\"phone\":\"13900000002\""));
    }

    @Test
    public void padLogsInOnceAParentBindsTheQrCode() throws Exception {
        // On the pad, consent leads to the QR screen.
        QrCodeActivity qr = (QrCodeActivity) start(true).top();
        driver.waitMs(500);
        String content = driver.decodeQr(qr.findViewById(R.id.ivQrCode));
        // Keeps only the authToken value, e.g. "a=1&authToken=t9&b=2" gives "t9".
        String token = content.replaceAll(".*authToken=([^&]*).*", "$1");
        assertTrue(content.contains("judgeFlag=com.aicoach.scan"));
        // Past a polling period with nothing bound, the QR screen stays.
        driver.waitMs(3100);
        assertTrue(driver.top() instanceof QrCodeActivity);
        // Bound, but the login fails: a new code is drawn from the refresh view and polled again.
        driver.server.refuseNext("GET /xdbx/user/info", 1, "系统繁忙");
        driver.parentBinds("13900000002", token, "st0004");
        driver.waitMs(3500);
        assertTrue(driver.top() instanceof QrCodeActivity);
        // The refresh view draws a new code, so a fresh token is read from the image.
        driver.tap("llBindingRefresh").waitMs(500);
        token = driver.decodeQr(qr.findViewById(R.id.ivQrCode)).replaceAll(".*authToken=([^&]*).*", "$1");
        // The parent binds the pad for its other child than the one it has selected.
        driver.parentBinds("13900000002", token, "st0004");
        driver.waitFor(PadMainActivity.class);
        assertTrue(HfsApp.isUserLogin());
        // The pad logs in as the child named in the binding.
        assertEquals("st0004", UserInfoSPCache.getStudentId());
        // Push is bound to the parent's user id.
        assertEquals("5f1a00000000000000000002", com.allalix.push.YxPush.Companion.getBoundUserId());
        // Mode 1 shows the student's own code, without expiry or polling.
        driver.top().startActivity(new android.content.Intent(driver.app, QrCodeActivity.class).putExtra(QrCodeActivity.EXTRA_MODE, QrCodeActivity.MODE_STUDENT));
        driver.settle();
        // In student mode the code carries the student's own id at the end.
        assertTrue(driver.decodeQr(driver.top().findViewById(R.id.ivQrCode)).endsWith("&studentId=st0004"));
    }

    @Test
    public void testAccountsOfTheChosenEnvironmentArePickedIntoTheLoginScreen() {
        start(false);
        CheckBox release = driver.top().findViewById(R.id.cb_release);
        release.setChecked(true);
        // Ticking and unticking leaves release off; each change writes to ConfigUtils.
        release.setChecked(false);
        assertFalse(ConfigUtils.isUseRelease());
        driver.top().findViewById(R.id.btn_test_account).performClick();
        driver.settle();
        androidx.recyclerview.widget.RecyclerView list = driver.top().findViewById(R.id.rv);
        assertTrue(driver.top() instanceof TestAccountActivity);
        // Two test accounts belong to the environment chosen.
        assertEquals(2, list.getAdapter().getItemCount());
        driver.type("et_search", "139");
        // The search field filters by the typed text, "139" leaving one account.
        assertEquals(1, list.getAdapter().getItemCount());
        // measure and layout make the list create its rows, so getChildAt(0) returns a view.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        driver.settle();
        assertTrue(driver.top() instanceof CompanionLoginActivity);
        // Picking an account goes back to login with its phone filled in.
        assertEquals("13900000002", ((android.widget.EditText) driver.top().findViewById(R.id.et_login_account)).getText().toString());
    }

    @Test
    public void splashPresenterLogsInWithAnOutsideAuthorisation() {
        driver = new AppDriver(false).launch(null);
        SplashActivity splash = (SplashActivity) driver.top();
        // An authorisation the server does not know keeps the splash open.
        new SplashPresenter(splash).loginExternal("ext-auth-new");
        driver.waitMs(300);
        assertFalse(splash.isFinishing());
        // A known one logs in and goes to the main screen.
        new SplashPresenter(splash).loginExternal("ext-auth-0001");
        driver.waitFor(NewMainActivity.class);
        assertTrue(HfsApp.isUserLogin());
        // The user id stored is that of the authorised account.
        assertEquals("5f1a00000000000000000001", HfsCommonPref.getUserId());
    }

    @Test
    public void outsideLoginGoesOnWhenTheUserSnapshotFails() {
        driver = new AppDriver(false).launch(null);
        // The user-info call after the outside login is refused once.
        driver.server.refuseNext("GET /xdbx/user/info", 1, "系统繁忙");
        new SplashPresenter((SplashActivity) driver.top()).loginExternal("ext-auth-0001");
        // The login still reaches the main screen.
        driver.waitFor(NewMainActivity.class);
        assertTrue(HfsApp.isUserLogin());
    }

    @Test
    public void splashPresenterChecksThePadQrCode() throws Exception {
        driver = new AppDriver(true).launch(null);
        SplashActivity splash = (SplashActivity) driver.top();
        // An unknown token sends the pad to the QR screen.
        new SplashPresenter(splash).checkQrCode("unknown");
        driver.waitFor(QrCodeActivity.class);
        driver.waitMs(300);
        String token = driver.decodeQr(driver.top().findViewById(R.id.ivQrCode)).replaceAll(".*authToken=([^&]*).*", "$1");
        // null binds the child the parent has selected.
        driver.parentBinds("13900000002", token, null);
        // A new launch replaces the screens, so the next check starts from a splash.
        driver = driver.launch(null);
        // A token that is already bound takes the pad straight to its main screen.
        new SplashPresenter((SplashActivity) driver.top()).checkQrCode(token);
        driver.waitFor(PadMainActivity.class);
    }

    @Test
    public void environmentSwitchesDecideTheBaseUrl() {
        start(true);
        // With the property cleared, only the checkboxes choose the base URL.
        System.clearProperty(ConfigUtils.API_URL_PROPERTY);
        CheckBox release = driver.top().findViewById(R.id.cb_release);
        CheckBox prerelease = driver.top().findViewById(R.id.cb_prerelease);
        release.setChecked(true);
        prerelease.setChecked(true);
        // Ticking prerelease unticks release, so the two are never both on.
        assertFalse(release.isChecked());
        assertEquals("https://pre-api.example/", ConfigUtils.getBaseUrl("https://api.example/"));
        prerelease.setChecked(false);
        // With both off, the test address is chosen.
        assertEquals("https://test-api.example/", ConfigUtils.getBaseUrl("https://api.example/"));
        release.setChecked(true);
        // With release on, the address passed in is kept.
        assertEquals("https://api.example/", ConfigUtils.getBaseUrl("https://api.example/"));
        System.setProperty(ConfigUtils.API_URL_PROPERTY, driver.server.baseUrl());
        // A set property overrides every switch.
        assertEquals(driver.server.baseUrl(), ConfigUtils.getBaseUrl("https://api.example/"));
    }
}
