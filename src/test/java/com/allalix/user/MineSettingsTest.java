/*
 * Tests the logged-in phone app from the mine tab into its native screens: profile, name, grade,
 * region, avatar, settings, about, debug, cache, account cancelling and device binding. Each test
 * checks what a screen shows, what it stores and where it leads. Every test first calls minePage,
 * which builds a fresh driver, logs in before launching, clears any dialog and opens the mine tab.
 * minePage then hands back the tab page's JavaScript bridge, and calling it stands for the page's
 * own clicks. tearDown stops that same driver, so each test must reach minePage or personalInfo
 * before anything else. Server refusals are queued on driver.server before the step that sends the
 * request they refuse.
 */
package com.allalix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.allalix.hfs.Constants;
import com.allalix.hfs.HfsApp;
import com.allalix.hfs.h5.CommonJsInterface;
import com.allalix.hfs.h5.WebViewActivity;
import com.allalix.hfs.preference.StudentInfoSPCache;
import com.allalix.hfs.preference.UserInfoSPCache;
import com.allalix.user.mine.activity.MineAvatarActivity;
import com.allalix.user.mine.activity.RGVSettingActivity;
import com.allalix.user.mine.activity.RegionsSettingActivity;
import com.allalix.user.set.activity.AboutActivity;
import com.allalix.user.set.activity.AccountAndSafeActivity;
import com.allalix.user.set.activity.ClearCacheActivity;
import com.allalix.user.set.activity.DebugActivity;
import com.allalix.user.set.activity.SettingActivity;
import com.allalix.user.start.activity.ScanActivity;
import com.allalix.yxrequest.tikuApi.request.BookProfileReq;
import com.iyunxiao.checkupdate.UpdateHelper;
import com.zenbelor.aicoach.AppDriver;
import com.zenbelor.aicoach.R;
import com.zenbelor.aicoach.homepage.BaseWebViewFragment;
import com.zenbelor.aicoach.homepage.CompanionLoginActivity;
import com.zenbelor.aicoach.homepage.NewMainActivity;
import com.zenbelor.aicoach.homepage.QrCodeActivity;
import com.zenbelor.aicoach.mine.activity.ChangeNameActivity;
import com.zenbelor.aicoach.mine.activity.XdPersonalInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The mine and settings screens, opened from the mine tab's page after a login. */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest {
    /**
     * Set only by minePage; tearDown calls stop on it, so a test that never builds a driver fails
     * there with a null.
     */
    private AppDriver driver;

    @After
    public void tearDown() {
        // Stops the server and clears the URL property, so the next test's driver starts its own
        // server and points the app at it.
        driver.stop();
    }

    /** Logs in, opens the main screen and its mine tab; returns the tab page's bridge. */
    private CommonJsInterface minePage() {
        // false picks the phone layout, not the pad one.
        driver = new AppDriver(false);
        // Must run before launch, so the launcher finds consent given and a session and goes
        // straight to the main screen instead of login.
        driver.loggedIn("13800000001");
        driver.launch(null);
        NewMainActivity main = driver.waitFor(NewMainActivity.class);
        // A dialog may open over the main screen shortly after launch; back closes it, because tap
        // searches the front dialog first and would miss the tab.
        driver.waitMs(300);
        if (driver.frontDialog() != null) driver.back();
        driver.tap("tab_mine");
        // The mine tab's content is the fragment tagged "MineFragment"; its web view carries the
        // bridge.
        BaseWebViewFragment mine = (BaseWebViewFragment) main.getSupportFragmentManager().findFragmentByTag("MineFragment");
        // The object registered on the web view under "HFS" is what the page's script calls; tests
        // call its methods directly.
        return (CommonJsInterface) shadowOf((WebView) mine.getView().findViewById(R.id.webview)).getJavascriptInterface("HFS");
    }

    private XdPersonalInfoActivity personalInfo() {
        // The empty string is the page's argument; the bridge starts the native personal-info
        // page, and waitFor follows it.
        minePage().personalInfo("");
        driver.waitMs(300);
        return driver.waitFor(XdPersonalInfoActivity.class);
    }

    /** Lets requests be answered until the condition holds (up to 5 s). */
    private void until(java.util.function.BooleanSupplier condition) {
        // At most 100 rounds of 50 ms. It returns quietly if the condition never holds, so the
        // assertion after it reports the failure with the screen text.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) driver.waitMs(50);
    }

    private String texts() {
        // Reads only the front activity's views, not an open dialog's.
        return AppDriver.texts(driver.top().getWindow().getDecorView()).toString();
    }

    private void assertLoggedOutToLogin() {
        // Logout must end on the login screen with the login flag off and the stored cookie and
        // user info emptied.
        driver.waitFor(CompanionLoginActivity.class);
        assertFalse(HfsApp.isUserLogin());
        assertEquals("", StudentInfoSPCache.getCookie());
        assertEquals("", UserInfoSPCache.getUserInfoJson());
        // A fresh launch after 1600 ms must land on login again, which shows the cleared state
        // survives a cold start.
        driver.launch(null).waitMs(1600);
        assertTrue(driver.log(), driver.top() instanceof CompanionLoginActivity);
    }

    @Test
    public void personalInfoShowsTheProfileAndItsRowsOpenTheirPages() {
        personalInfo();
        // Nickname, grade and region are the values the server returns for the account logged in.
        assertTrue(texts(), texts().contains("小明妈妈") && texts().contains("三年级") && texts().contains("浙江省杭州市"));
        driver.tap("姓名");
        assertTrue(driver.top() instanceof ChangeNameActivity);
        // back() returns to the profile before each next row is tapped.
        driver.back().tap("年级");
        assertTrue(driver.top() instanceof RGVSettingActivity);
        driver.back().tap("地区");
        assertTrue(driver.top() instanceof RegionsSettingActivity);
        driver.back().tap("我的二维码");
        assertTrue(driver.top() instanceof QrCodeActivity);
        // MODE_DEFAULT is the fallback, so a start without the extra fails this check.
        assertEquals(QrCodeActivity.MODE_STUDENT, driver.top().getIntent().getIntExtra(QrCodeActivity.EXTRA_MODE, QrCodeActivity.MODE_DEFAULT));
    }

    @Test
    public void changeNameSavesTheNickname() {
        personalInfo();
        // A refused update keeps the page, and saving the same name again sends it again.
        driver.server.refuseNext("POST /xdbx/user/info", 1, "系统繁忙");
        // The first confirm hits the refused update and stays on the name page.
        driver.tap("姓名").type("et_change_nick_name", "小明爸爸").tap("btn_changename_confirm").waitMs(500);
        assertTrue(driver.top() instanceof ChangeNameActivity);
        // The second confirm resends the same name, which now succeeds and closes the page.
        driver.tap("btn_changename_confirm").waitMs(500);
        assertEquals("保存成功", driver.lastToast());
        assertTrue(driver.top() instanceof XdPersonalInfoActivity);
        driver.waitMs(300);
        // The new name is both stored and shown once the profile page resumes.
        assertEquals("小明爸爸", UserInfoSPCache.getNickname());
        assertTrue(texts(), texts().contains("小明爸爸"));
    }

    @Test
    public void emptyNameIsRefusedAndAnUnchangedNameClosesWithoutSaving() {
        personalInfo();
        // Confirming an empty field shows a toast and keeps the page open.
        driver.tap("姓名").type("et_change_nick_name", "").tap("btn_changename_confirm");
        assertEquals("昵称不能为空", driver.lastToast());
        assertTrue(driver.top() instanceof ChangeNameActivity);
        // Typing the current nickname back and confirming closes the page without a request.
        driver.type("et_change_nick_name", "小明妈妈").tap("btn_changename_confirm").waitMs(300);
        assertTrue(driver.top() instanceof XdPersonalInfoActivity);
        // The last toast is still the empty-name one, which proves no "saved" toast was shown on
        // the way out.
        assertEquals("昵称不能为空", driver.lastToast());
    }

    @Test
    public void gradePickedUpdatesTheProfileAndIsReturned() {
        personalInfo();
        driver.tap("年级");
        // The picker is held here because once it finishes, top() no longer returns it and its
        // result could not be read.
        Activity picker = driver.top();
        driver.tap("五年级").waitMs(500);
        // The picker finishes with RESULT_OK and the grade name, which the driver delivers to the
        // profile page.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("五年级", shadowOf(picker).getResultIntent().getStringExtra("grade"));
        driver.waitMs(300);
        assertTrue(driver.top() instanceof XdPersonalInfoActivity);
        // The profile page stores the returned grade and shows it.
        assertEquals("五年级", UserInfoSPCache.getGradeName());
        assertTrue(texts(), texts().contains("五年级"));
    }

    @Test
    public void regionIsPreselectedAndACityTapSavesIt() {
        personalInfo();
        driver.tap("地区").waitMs(300);
        Activity regions = driver.top();
        // The region page opens with the profile's current province and city already shown.
        assertEquals("当前地区：浙江杭州", ((TextView) regions.findViewById(R.id.tvResult)).getText().toString());
        driver.tap("宁波").waitMs(500);
        // A city tap finishes the page with the region result code and a province-city bean in
        // "key_result_region".
        assertEquals(RegionsSettingActivity.RESULT_CODE_REGION, shadowOf(regions).getResultCode());
        assertEquals(new BookProfileReq.RegionBean("浙江", "宁波"), shadowOf(regions).getResultIntent().getSerializableExtra("key_result_region"));
        driver.waitMs(300);
        assertTrue(texts(), texts().contains("浙江宁波"));
    }

    @Test
    public void aMunicipalityOffersAllAndReturnsItWithTheRegionResultCode() {
        personalInfo();
        driver.tap("地区").waitMs(300);
        Activity regions = driver.top();
        driver.tap("北京").waitMs(100);
        RecyclerView areas = regions.findViewById(R.id.rvAreaList);
        // Tapping a municipality lists three areas, one of them the entry the next step taps.
        assertEquals(3, areas.getAdapter().getItemCount());
        driver.tap("全部").waitMs(500);
        assertEquals(RegionsSettingActivity.RESULT_CODE_REGION, shadowOf(regions).getResultCode());
        // Picking that entry returns the municipality with an empty city.
        assertEquals(new BookProfileReq.RegionBean("北京", ""), shadowOf(regions).getResultIntent().getSerializableExtra("key_result_region"));
    }

    @Test
    public void avatarPickedAndSaved() {
        minePage();
        // Opened by its route rather than a tap; settle picks up the start from the app's queue of
        // started activities.
        ARouter.getInstance().build("/user/activity/MineAvatarActivity").navigation();
        driver.settle().waitMs(300);
        MineAvatarActivity page = driver.waitFor(MineAvatarActivity.class);
        RecyclerView grid = page.findViewById(R.id.ivAvatarRecyclerView);
        // The grid fills only after the avatar request is answered.
        until(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Picks the second avatar, position 1, whose address is then saved.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        driver.tap("btnSave").waitMs(500);
        assertEquals("保存成功", driver.lastToast());
        // After saving, the page is finishing or already destroyed.
        assertTrue(page.isFinishing() || page.isDestroyed());
        assertEquals("https://static.standin.invalid/avatars/boy_2.png", UserInfoSPCache.getAvatar());
    }

    @Test
    public void settingsOpenItsPagesAndLogoutEndsOnTheLoginScreen() {
        minePage().setting("");
        driver.waitFor(SettingActivity.class);
        driver.tap("关于我们");
        assertTrue(driver.top() instanceof AboutActivity);
        driver.back().tap("用户协议");
        // The agreement row opens the web page with the license address as its "url" extra.
        assertEquals(Constants.LICENSE_URL, driver.top().getIntent().getStringExtra("url"));
        driver.back().tap("账号与安全");
        assertTrue(driver.top() instanceof AccountAndSafeActivity);
        // A dialog may still be open on the account page; back would close it instead of leaving
        // the page.
        until(() -> driver.frontDialog() == null);
        driver.back().tap("退出登录");
        assertLoggedOutToLogin();
    }

    @Test
    public void aboutShowsTheVersionChecksForUpdatesCopiesAndDials() {
        minePage().setting("");
        driver.waitFor(SettingActivity.class);
        driver.tap("关于我们");
        Activity about = driver.top();
        // The version shown is the build's version name.
        assertTrue(texts(), texts().contains("版本号：1.0.0"));
        driver.tap("检查更新");
        // UpdateHelper.checkUrl records the address the update check used.
        assertEquals("https://appvm.example/version/aicoach-android", UpdateHelper.checkUrl);
        assertEquals("当前已是最新版本", driver.lastToast());
        // A long press copies the contact line to the clipboard.
        about.findViewById(R.id.rl_contact_email).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("客服邮箱：service@aicoach.example", clipboard.getText().toString());
        // performClick is used instead of tap because tap runs settle, which would drain the dial
        // intent from the queue read next.
        about.findViewById(R.id.tv_contact_number).performClick();
        Intent dial = shadowOf(driver.app).getNextStartedActivity();
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void debugShowsAndPostsTheDeviceReport() {
        minePage().setting("");
        driver.waitFor(SettingActivity.class);
        driver.tap("关于我们");
        // Ten taps on the logo open the debug page.
        for (int i = 0; i < 10; i++) driver.tap("iv_about_logo");
        driver.waitFor(DebugActivity.class);
        assertTrue(texts(), texts().contains("package name: ") && texts().contains("version name: 1.0.0"));
        // Opening the debug page also posts the device report, which shows this toast.
        assertEquals("诊断日志上传成功!", driver.lastToast());
    }

    @Test
    public void onlyTheTenthLogoTapOpensDebug() {
        minePage().setting("");
        driver.waitFor(SettingActivity.class);
        driver.tap("关于我们");
        // Nine taps leave the about page in front.
        for (int i = 0; i < 9; i++) driver.tap("iv_about_logo");
        assertTrue(driver.top() instanceof AboutActivity);
        driver.tap("iv_about_logo");
        assertTrue(driver.top() instanceof DebugActivity);
        // Back on the about page the count starts again, so one tap no longer opens it.
        driver.back().tap("iv_about_logo");
        assertTrue(driver.top() instanceof AboutActivity);
    }

    @Test
    public void clearCacheShowsTheSizeAndClearsIt() throws Exception {
        minePage();
        // 2048 bytes in the cache directory, shown as "2.0KB" (2048 / 1024 = 2.0).
        Files.write(new File(driver.app.getCacheDir(), "page.bin").toPath(), new byte[2048]);
        // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK; settle follows
        // it from the app's started queue.
        driver.app.startActivity(new Intent(driver.app, ClearCacheActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        driver.settle().waitMs(200);
        assertTrue(texts(), texts().contains("2.0KB"));
        // The clear button asks first; confirming empties the cache and the size drops to "0B".
        driver.tap("清除缓存").tap("确定").waitMs(300);
        assertEquals("清除完成", driver.lastToast());
        assertTrue(texts(), texts().contains("0B"));
    }

    @Test
    public void cancellingTheAccountAbolishesItAndLogsOut() {
        minePage().setting("");
        driver.waitFor(SettingActivity.class);
        driver.tap("账号与安全");
        // The balance text appears only after the account request is answered.
        until(() -> texts().contains("账户余额"));
        assertTrue(texts(), texts().contains("账户余额12.50元、学习币30个"));
        // Cancelling needs a second confirmation, then ends exactly like a logout.
        driver.tap("注销账号").tap("确定注销").waitMs(800);
        assertLoggedOutToLogin();
    }

    @Test
    public void aDeviceCodeOfTwelveOpensTheConfirmPage() {
        CommonJsInterface bridge = minePage();
        // With camera permission granted, the scanner page opens instead of a permission request.
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA);
        bridge.scanQrCode("");
        driver.settle();
        assertTrue(texts(), driver.top() instanceof ScanActivity && texts().contains("绑定学习平板"));
        // Leading and trailing spaces are dropped, leaving 12 characters.
        driver.type("etDeviceCode", " ABCDEF123456 ").tap("验证");
        assertTrue(driver.top() instanceof WebViewActivity);
        // The confirm page is the device-confirm web page with the code as deviceId.
        assertEquals(Constants.getH5Url("pages/mine/deviceConfirm") + "?deviceId=ABCDEF123456",
                driver.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void deviceCodesOfOtherLengthsAreRefused() {
        CommonJsInterface bridge = minePage();
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA);
        bridge.scanQrCode("");
        driver.settle();
        // An empty code has its own message.
        driver.type("etDeviceCode", "").tap("验证");
        assertEquals("请输入设备码", driver.lastToast());
        // 11 and 13 characters are both refused, and the scanner stays in front.
        for (String code : new String[]{"ABCDEF12345", "ABCDEF1234567"}) {
            driver.type("etDeviceCode", code).tap("验证");
            assertEquals("设备码应为12位", driver.lastToast());
            assertTrue(driver.top() instanceof ScanActivity);
        }
    }
}
