/*
 * Exercises the logged-in main screens, NewMainActivity on phone and PadMainActivity on pad,
 * through AppDriver. Most tests start with startLoggedIn, which logs in, launches with a push
 * bundle and closes the pop-up ad. They then look up fragments by tag and use WebView shadows to
 * check loaded URLs and the JS bridge. Timing depends on the main looper: driver waits and idleFor
 * advance it, so a step that posts work needs a wait or settle before the assertion. tearDown
 * stops the driver after every test, so each test must set driver before anything can fail.
 */
package com.zenbelor.aicoach.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.allalix.hfs.h5.CommonJsInterface;
import com.allalix.hfs.h5.WebViewActivity;
import com.allalix.hfs.preference.UserInfoSPCache;
import com.allalix.hfs.view.ModuleUnavailableDialog;
import com.sylerio.lnkscreen.SystemSettingsActivity;
import com.zenbelor.aicoach.AppDriver;
import com.zenbelor.aicoach.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The main screens started logged in, their web tabs and the child switch. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    /**
     * Set by each test or by startLoggedIn; tearDown dereferences it, so it must not be null when
     * a test ends.
     */
    private AppDriver driver;

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Logs in with the given phone, launches with a jpush_bundle extra whose msg is m1 and waits
     * for an activity of type main. One back press then dismisses the pop-up ad. assertNotNull
     * fails the test if no dialog opened within 300 ms.
     */
    private <T extends android.app.Activity> T startLoggedIn(boolean pad, Class<T> main) {
        driver = new AppDriver(pad);
        driver.loggedIn("13800000001");
        Bundle extras = new Bundle();
        Bundle push = new Bundle();
        push.putString("msg", "m1");
        extras.putBundle("jpush_bundle", push);
        driver.launch(null, extras);
        T screen = driver.waitFor(main);
        // The home pop-up ad (SyPopManager) opens over it: close it.
        driver.waitMs(300);
        assertNotNull(driver.frontDialog());
        driver.back();
        return screen;
    }

    /** A finger put down and lifted at the middle of v, dispatched to its window as the screen does. */
    private void touch(View v) {
        // Layout must be settled first, or the location and size read below can be stale or zero.
        driver.settle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Centre in window coordinates: a 200×100 view at (40, 600) gives x = 140, y = 650.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, so it reads as a tap. Both events go to the
        // root view, so overlays such as the kiosk button take part in hit-testing.
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Half a second lets the click's posted work and any fragment switch run.
        driver.waitMs(500);
    }

    /**
     * Sends a full down/up pair through dispatchKeyEvent, so the activity's own key handling sees
     * a complete back press.
     */
    private void back(NewMainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Returns the shadow of the fragment's R.id.webview, from which tests read the last loaded URL
     * and the registered JS interfaces.
     */
    private static ShadowWebView web(BaseWebViewFragment fragment) {
        return shadowOf((WebView) fragment.getView().findViewById(R.id.webview));
    }

    @Test
    public void loggedInPhoneStartOpensTheMainScreenWithThePushBundle() {
        NewMainActivity main = startLoggedIn(false, NewMainActivity.class);
        // The push bundle passed at launch must reach the main activity's Intent unchanged.
        assertEquals("m1", main.getIntent().getBundleExtra("jpush_bundle").getString("msg"));
    }

    @Test
    public void anAdInTheLaunchDataOpensItsPage() {
        driver = new AppDriver(false);
        driver.loggedIn("13800000001");
        // The ad parameter is URL-encoded JSON; its url field must arrive as the WebViewActivity's
        // url extra.
        driver.launch(Uri.parse("aicoach://open?ad=" + Uri.encode("{\"url\":\"https://h5.example/activity/a1\"}")));
        driver.waitMs(300);
        driver.waitFor(WebViewActivity.class);
        // The driver's log is the failure message, so a failure shows which screens opened
        // instead.
        assertTrue(driver.log(), driver.top() instanceof WebViewActivity);
        WebViewActivity page = (WebViewActivity) driver.top();
        assertEquals("https://h5.example/activity/a1", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void phoneTabsSwitchAndLaunchTabKeyPicksOne() {
        NewMainActivity main = startLoggedIn(false, NewMainActivity.class);
        driver.settle();
        BaseWebViewFragment home = (BaseWebViewFragment) main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        assertTrue(home.isVisible());
        assertTrue(web(home).getLastLoadedUrl().endsWith("pages/index/mobileIndex"));
        // A finger on the tab, past the kiosk button the splash put on every screen.
        com.sylerio.lnkscreen.LnkScreenKt.initLnkScreen(driver.app, main, "com.zenbelor.aicoach");
        touch(main.findViewById(R.id.tab_mine));
        BaseWebViewFragment mine = (BaseWebViewFragment) main.getSupportFragmentManager().findFragmentByTag("MineFragment");
        assertTrue(mine.isVisible());
        assertTrue(home.isHidden());
        assertTrue(web(mine).getLastLoadedUrl().endsWith("pages/mine/mine"));
        // A new Intent with launch_tab_key -1 must bring back the home tab and hide mine.
        main.onNewIntent(new Intent().putExtra("launch_tab_key", -1));
        driver.settle();
        assertTrue(home.isVisible());
        assertTrue(mine.isHidden());
    }

    @Test
    public void webTabsRegisterTheBridgeAndTheUserAgentSuffix() {
        NewMainActivity main = startLoggedIn(false, NewMainActivity.class);
        driver.settle();
        BaseWebViewFragment home = (BaseWebViewFragment) main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        WebView webView = home.getView().findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getJavascriptInterface("HFS") instanceof CommonJsInterface);
        // The user agent must end with this suffix, which is matched literally, version included.
        assertTrue(webView.getSettings().getUserAgentString().endsWith("XDBX&appType=1&version=1.0.0"));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void noNetworkViewLeadsToTheSystemSettingsAndReloads() {
        NewMainActivity main = startLoggedIn(false, NewMainActivity.class);
        driver.settle();
        BaseWebViewFragment home = (BaseWebViewFragment) main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, reload must show the fragment's noNetwork view.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.reload();
        View noNetwork = home.getView().findViewById(R.id.noNetwork);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        driver.tap("tvSystemSetting");
        assertTrue(driver.top() instanceof SystemSettingsActivity);
        // The no-network view must open SystemSettingsActivity with key_input 0.
        assertEquals(0, driver.top().getIntent().getIntExtra("key_input", -1));
        // Connectivity is restored before the result comes back, so the reload on return sees
        // Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // Delivers the result of the ACTION_SETTINGS request to SystemSettingsActivity. After
        // settling, it must have closed and the home page must have hidden the no-network view.
        shadowOf(driver.top()).receiveResult(new Intent(android.provider.Settings.ACTION_SETTINGS), android.app.Activity.RESULT_OK, null);
        driver.settle();
        assertTrue(driver.top() instanceof NewMainActivity);
        assertEquals(View.GONE, noNetwork.getVisibility());
    }

    @Test
    public void cameraTabGoesByTheSelectedStudentsGrade() {
        // Three states of the cached user info lead to three outcomes. A grade opens the photo
        // page, an empty book_profile opens RGVSettingActivity, and no linked student shows a
        // dialog.
        startLoggedIn(false, NewMainActivity.class);
        driver.tap("tab_camera");
        ArticleRecognizeActivity recognize = driver.waitFor(ArticleRecognizeActivity.class);
        assertTrue(recognize.getIntent().getStringExtra("recognize_url_key").endsWith("questionPages/index/photo"));
        driver.back();
        // replace changes nothing unless the cached JSON holds this exact text; the user info is
        // then saved unchanged and the next assertion fails.
        UserInfoSPCache.saveUserInfo(UserInfoSPCache.getUserInfoJson().replace("\"book_profile\":{\"grade\":\"三年级\"}", "\"book_profile\":{}"));
        driver.tap("tab_camera");
        assertTrue(driver.top() instanceof com.allalix.user.mine.activity.RGVSettingActivity);
        driver.back();
        UserInfoSPCache.saveUserInfo("{\"linkedStudent\":[]}");
        driver.tap("tab_camera");
        assertNotNull(driver.frontDialog());
        assertTrue(AppDriver.texts(driver.frontDialog().getWindow().getDecorView()).contains("请先绑定学生"));
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() {
        NewMainActivity main = startLoggedIn(false, NewMainActivity.class);
        // The first press only shows the toast and opens a three-second window.
        back(main);
        assertEquals("再按一次离开AI提分教练", driver.lastToast());
        // 3.1 s is past the window, so the next press counts as a first press again and does not
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        back(main);
        assertFalse(main.isFinishing());
        // 2 s is inside the new window, so the third press finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void switchingChildFromTheMinePageRebuildsTheMainScreen() {
        NewMainActivity main = startLoggedIn(false, NewMainActivity.class);
        driver.tap("tab_mine");
        BaseWebViewFragment mine = (BaseWebViewFragment) main.getSupportFragmentManager().findFragmentByTag("MineFragment");
        CommonJsInterface bridge = (CommonJsInterface) web(mine).getJavascriptInterface("HFS");
        // Called directly, as the page would through the bridge. It must store st0002 as the
        // student and start a new main activity.
        bridge.switchChildren("{\"studentId\":\"st0002\"}");
        driver.waitMs(500);
        NewMainActivity rebuilt = driver.waitFor(NewMainActivity.class);
        assertTrue(rebuilt != main);
        assertEquals("st0002", UserInfoSPCache.getStudentId());
    }

    @Test
    public void padHasFourTabsAndTheStudyRoomIsGated() {
        PadMainActivity pad = startLoggedIn(true, PadMainActivity.class);
        driver.waitMs(300);
        driver.tap("tabCtManager");
        assertTrue(pad.getSupportFragmentManager().findFragmentByTag("WrongBookFragment").isVisible());
        assertEquals("wrongBook", UserInfoSPCache.getCurrentModule());
        // The server now reports the module unusable for this phone with reason week. Tapping the
        // study tab must therefore show the gate dialog and never add RoomFragment.
        driver.server.setModuleUsable("13800000001", false, "week");
        driver.tap("tabZxs").waitMs(300);
        assertTrue(ModuleUnavailableDialog.Companion.isShowing());
        assertEquals(null, pad.getSupportFragmentManager().findFragmentByTag("RoomFragment"));
        driver.server.setModuleUsable("13800000001", true, "");
        // The button is found by its text; the module is usable again, so the dialog closes.
        driver.tap("重试").waitMs(300);
        assertFalse(ModuleUnavailableDialog.Companion.isShowing());
        driver.tap("tabZxs").waitMs(300);
        assertTrue(pad.getSupportFragmentManager().findFragmentByTag("RoomFragment").isVisible());
        assertEquals("selfStudy", UserInfoSPCache.getCurrentModule());
        // Back does nothing here; volume keys get their default handling.
        assertTrue(pad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(pad.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void padEntersTheOpenStudyRoom() {
        driver = new AppDriver(true);
        // The open room is registered before login and launch, so the pad's first start goes
        // straight to the room page.
        driver.server.setStudyRoom("st0001", "room42");
        driver.loggedIn("13800000001");
        driver.launch(null);
        WebViewActivity room = driver.waitFor(WebViewActivity.class);
        assertTrue(room.getIntent().getStringExtra("url").endsWith("studyRoom/room/roomStudying?roomId=room42"));
        // Entering the room also records selfStudy as the current module.
        assertEquals("selfStudy", UserInfoSPCache.getCurrentModule());
    }
}
