/*
 * Robolectric tests that drive the app end to end through AppDriver: each test builds a driver,
 * either logged out or logged in as an account, opens screens by intent and waits for the main
 * looper to settle before checking the top activity, the last toast, cached preferences or the
 * answers of driver.server. The video player, picture upload, device id, HTTP session renewal,
 * file download, WeChat entry, push routing, prize routing, logout, floating settings button,
 * user-centre calls and film transports each get their own test. Tests share only the driver,
 * which tearDown stops, and the events list, which fills only while the test is registered with
 * EventBus. The helpers open, results, download, fromWeChat and touch hide the repeated start,
 * subscribe and touch steps.
 */
package com.zenbelor.aicoach.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.allalix.app_tools.error.PictureSelectorHelper;
import com.allalix.hfs.HfsApp;
import com.allalix.hfs.HfsCommonPref;
import com.allalix.hfs.ad.wxAd.enums.FromType;
import com.allalix.hfs.error.activity.SimpleControlVideo;
import com.allalix.hfs.error.activity.VideoPlayActivity;
import com.allalix.hfs.event.LoginEvent;
import com.allalix.hfs.h5.WebViewActivity;
import com.allalix.hfs.preference.StudentInfoSPCache;
import com.allalix.hfs.preference.UserInfoSPCache;
import com.allalix.kit.server.film.FilmTransportFactory;
import com.allalix.kit.server.film.FilmType;
import com.allalix.networkmodule.request.DownloadSubcribe;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.push.YxPush;
import com.allalix.sylerio.start.launcher.StudentTransActivity;
import com.allalix.user.mine.task.UserCenterTask;
import com.allalix.utils.DeviceIdManager;
import com.allalix.yxrequest.YxServerAPI;
import com.allalix.yxrequest.activities.entity.Prize;
import com.allalix.yxrequest.career.famous.entity.CoursePackDetail;
import com.allalix.yxrequest.userCenter.entity.MemberUseInfo;
import com.allalix.yxrequest.userCenter.entity.RelatedStudents;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.sylerio.lnkscreen.FloatingButtonView;
import com.sylerio.lnkscreen.LnkScreenKt;
import com.sylerio.lnkscreen.SystemSettingsActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.zenbelor.aicoach.AppDriver;
import com.zenbelor.aicoach.start.launcher.ParentSplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import okhttp3.Request;

/** The video player, images, device id, HTTP layer, download, WeChat, push, routing, kiosk button, user centre. */
@RunWith(RobolectricTestRunner.class)
public class OtherPartsTest {
    /**
     * Assigned as the first step of every test, because tearDown calls stop on it after each one.
     */
    private AppDriver driver;
    /**
     * Codes of LoginEvents seen by onLogin, in arrival order; only a test that registers this
     * instance with EventBus gets entries.
     */
    private final List<Object> events = new ArrayList<>();

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Receives only while the instance is registered, so the WeChat test unregisters in finally to
     * keep later tests' posts out of this list.
     */
    @Subscribe
    public void onLogin(LoginEvent e) {
        events.add(e.getCode());
    }

    /**
     * The intent is started from the application context, not from an activity, so
     * FLAG_ACTIVITY_NEW_TASK is required; settle then lets the start run before waitFor looks for
     * an activity of the given class.
     */
    private <T extends Activity> T open(Intent intent, Class<T> cls) {
        driver.app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return driver.settle().waitFor(cls);
    }

    /**
     * Collects whatever the flowable emits within 300 ms of waiting; later items are not seen, and
     * an empty list makes the callers' get(0) fail.
     */
    private <T> List<T> results(Flowable<T> f) {
        List<T> out = new ArrayList<>();
        f.subscribe(out::add);
        driver.waitMs(300);
        return out;
    }

    @Test
    public void videoBySectionIdPlaysAfterTheMobileTipSavesItsPlaceAndKnowledgeVideoClosesAtTheEnd() {
        driver = new AppDriver(false);
        WebViewActivity host = open(new Intent(driver.app, WebViewActivity.class).putExtra("url", "https://h5.example/x"), WebViewActivity.class);
        CoursePackDetail course = new CoursePackDetail("p1", "math", 0);
        VideoPlayActivity.start(host, VideoPlayActivity.TYPE_VIDEO_ID, "sec001", "第一节", "dezhi", course);
        VideoPlayActivity video = driver.settle().waitFor(VideoPlayActivity.class);
        // Tapping the gesture guide dismisses it and stores that it was shown, which the next
        // assertion reads back.
        driver.waitMs(300).tap("gestureTv");
        assertFalse(HfsCommonPref.isShowVideoGestureGuide());
        assertTrue(driver.screen().contains("非Wi-Fi"));
        // Three seconds of playback put the position past the 2000 ms the saved place is checked
        // against after back.
        driver.tap("继续播放").waitMs(3000);
        SimpleControlVideo player = video.findViewById(com.allalix.hfs.R.id.video_player);
        assertEquals("https://media.standin.invalid/sections/sec001.mp4", player.getUrl());
        assertTrue(player.isPlaying());
        driver.back();
        // Leaving the player stores the position under the course pack, so it holds at least the
        // time played, here about 3000 ms.
        assertTrue(UserInfoSPCache.getCourseSeekTime(course) >= 2000);
        // A pack without a subject keeps no place, and its video still plays from the start.
        VideoPlayActivity.start(host, VideoPlayActivity.TYPE_VIDEO_ID, "sec001", "第一节", "dezhi", new CoursePackDetail("p2", "", 0));
        VideoPlayActivity noSubject = driver.settle().waitFor(VideoPlayActivity.class);
        driver.waitMs(300).tap("继续播放").waitMs(1000);
        assertTrue(((SimpleControlVideo) noSubject.findViewById(com.allalix.hfs.R.id.video_player)).isPlaying());
        driver.back();

        // A knowledge-point video with no subject and no course; the 11 s wait lets it play to its
        // end, after which the player closes itself and the host is on top again.
        VideoPlayActivity.start(host, VideoPlayActivity.TYPE_VIDEO_ID, "kp001", "知识点", null, null);
        driver.settle().waitFor(VideoPlayActivity.class);
        driver.waitMs(300).tap("继续播放").waitMs(11000);
        assertSame(host, driver.top());
    }

    @Test
    public void anUnknownVideoIdShowsTheMessageAndCloses() {
        driver = new AppDriver(false);
        WebViewActivity host = open(new Intent(driver.app, WebViewActivity.class).putExtra("url", "https://h5.example/x"), WebViewActivity.class);
        // The server has no video for the id "nope", so the player toasts and finishes instead of
        // playing.
        VideoPlayActivity.start(host, VideoPlayActivity.TYPE_VIDEO_ID, "nope", "x", "dezhi", null);
        driver.settle().waitMs(500);
        assertSame(host, driver.top());
        assertEquals("找不到有效的视频地址", driver.lastToast());
    }

    @Test
    public void picturesPickedInTheGalleryAreUploadedAndTheResultPageOpens() throws Exception {
        driver = new AppDriver(false).loggedIn("13800000001");
        WebViewActivity host = open(new Intent(driver.app, WebViewActivity.class).putExtra("url", "https://h5.example/x"), WebViewActivity.class);
        driver.waitMs(700);   // the picker ignores a tap within 600 ms of the device's start
        PictureSelectorHelper.openGalleryAndUpload(host, 2, "完成");
        // The helper's intent is read back rather than run, and the pick is delivered below by
        // calling the result listener that the helper put into the selector config.
        Intent picker = shadowOf(host).getNextStartedActivity();
        assertTrue(picker.getComponent().getClassName().endsWith("PictureSelectorSupporterActivity"));
        File photo = new File(driver.app.getCacheDir(), "p1.jpg");
        // A real file of three bytes gives LocalMedia a path that exists, so the upload has
        // something to send.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        LocalMedia media = LocalMedia.generateLocalMedia(driver.app, photo.getAbsolutePath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        // Polls up to 100 times 50 ms, five seconds, for the upload to finish and a new page to
        // replace the host.
        for (int i = 0; i < 100 && driver.top() == host; i++) driver.waitMs(50);
        String url = driver.top().getIntent().getStringExtra("url");
        // The failure message carries the URL and the last toast, and the check requires at least
        // one path after paths=.
        assertTrue(url + " " + driver.lastToast(), url.contains("questionPages/index/result?paths=") && !url.endsWith("paths="));
    }

    @Test
    public void deviceIdIsStableAcrossInstances() {
        driver = new AppDriver(true);
        String id = new DeviceIdManager(driver.app).getDeviceId();
        assertFalse(id.isEmpty());
        // A second manager must give the same id, so it cannot be generated afresh for each
        // instance.
        assertEquals(id, new DeviceIdManager(driver.app).getDeviceId());
        assertFalse(new DeviceIdManager(driver.app).getModelName().isEmpty());
    }

    @Test
    public void anExpiredSessionIsRenewedAndTheRequestReplayedAndTheExamPeakToasts() throws Exception {
        driver = new AppDriver(false).loggedIn("13800000001");
        String cookie = StudentInfoSPCache.getCookie();
        // The server drops the session; the first answer to the next request tells the client to
        // log in again, and the request is then sent again with the new cookie.
        driver.server.expireSession("13800000001");
        List<YxHttpResult<List<RelatedStudents>>> r = results(new UserCenterTask().fetchRelatedStudents());
        assertEquals(0, r.get(0).getCode());
        assertEquals(2, r.get(0).getData().size());
        // The renewed session replaced the stored cookie.
        assertNotEquals(cookie, StudentInfoSPCache.getCookie());

        driver.server.setExamListPeak(true);
        // A raw call through the app's own OkHttp client, so its interceptors see the peak answer;
        // the toast is posted to the main thread, hence the settle.
        YxServerAPI.getInstance().getOkHttpClient().newCall(new Request.Builder().url(driver.server.baseUrl() + "v3/exam/list").build()).execute().close();
        driver.settle();
        assertEquals("成绩查询高峰期，请稍后再试～", driver.lastToast());
    }

    @Test
    public void downloadWritesTheServedFileWithProgress() throws Exception {
        driver = new AppDriver(false).loggedIn("13800000001");
        byte[] data = new byte[5000];
        // Byte values wrap every 256, e.g. i = 256 gives 0, so the content repeats 0 to 255 and
        // any reordering or truncation changes it.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        File src = new File(driver.app.getCacheDir(), "src.bin");
        Files.write(src.toPath(), data);
        // Uploading under key k1 makes the server serve the same bytes at xdbx/file?key=k1.
        Flowable.fromPublisher(com.allalix.yxrequest.UploadKSCloudUtil.upload(src, "k1", "application/octet-stream")).blockingFirst();
        File out = new File(driver.app.getCacheDir(), "out.bin");
        List<DownloadSubcribe.Progress> progress = new ArrayList<>();
        // BUFFER keeps every progress event, so the last one seen is the final 100 percent.
        Flowable.create(new DownloadSubcribe(driver.server.baseUrl() + "xdbx/file?key=k1", out), BackpressureStrategy.BUFFER)
                .blockingSubscribe(progress::add);
        assertEquals(100, progress.get(progress.size() - 1).getPercent());
        assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(out.toPath())));
        // A missing file (404) fails, and the file already there stays as it was.
        download(driver.server.baseUrl() + "xdbx/file?key=none", out).assertError(DownloadSubcribe.DownloadException.class);
        assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(out.toPath())));
        // A body of unknown length (chunked) completes; once its server is gone the request fails.
        com.sun.net.httpserver.HttpServer chunked = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // A length of 0 makes the JDK server send the body chunked, with no Content-Length, so the
        // download cannot know its size in advance.
        chunked.createContext("/", ex -> { ex.sendResponseHeaders(200, 0); ex.getResponseBody().write(data); ex.close(); });
        chunked.start();
        String url = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/f";
        download(url, out).assertComplete();
        // Stopping with no delay closes the listener, so the next connect is refused and the
        // download errors with an IOException.
        chunked.stop(0);
        download(url, out).assertError(java.io.IOException.class);
    }

    /**
     * Runs one download on a TestSubscriber and waits at most five seconds, returning it for the
     * caller's completion or error assertion.
     */
    private static io.reactivex.subscribers.TestSubscriber<DownloadSubcribe.Progress> download(String url, File out) {
        return Flowable.create(new DownloadSubcribe(url, out), BackpressureStrategy.BUFFER).test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Builds an intent shaped like one sent by WeChat: the message's own fields from its toBundle
     * plus the SDK's envelope extras. The checksum is computed from the same content, version and
     * package values put in the other extras, so all three must change together.
     */
    private Intent fromWeChat(java.util.function.Consumer<Bundle> message, int command) {
        Bundle b = new Bundle();
        message.accept(b);
        String content = "weixin://sendresp?appid=x";
        return new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_wxapi_command_type", command)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 0x28000000, "com.tencent.mm"));
    }

    @Test
    public void weChatLoginAuthorisationPostsTheLoginEventAndCloses() {
        driver = new AppDriver(false);
        EventBus.getDefault().register(this);
        try {
            SendAuth.Resp resp = new SendAuth.Resp();
            // The state carries the WeChat-login FromType value, which marks the response as a
            // login for the entry activity.
            resp.state = FromType.WECHATE_LOGIN.getValue();
            resp.code = "wx-code-1";
            driver.app.startActivity(fromWeChat(resp::toBundle, ConstantsAPI.COMMAND_SENDAUTH)
                    .setClassName(driver.app, "com.zenbelor.aicoach.wxapi.WXEntryActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            driver.settle();
            assertEquals(List.of("wx-code-1"), events);
            // No activity on top means the entry finished and nothing else was opened.
            assertNull(driver.top());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void aWeChatMessageWhileLoggedOutClosesTheEntry() {
        driver = new AppDriver(false);
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        req.message.messageExt = "{}";
        // Logged out, the entry opens nothing for a show-message request and only closes.
        driver.app.startActivity(fromWeChat(req::toBundle, ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX)
                .setClassName(driver.app, "com.zenbelor.aicoach.wxapi.WXEntryActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        driver.settle();
        assertNull(driver.top());
    }

    @Test
    public void pushRegistersOnTheStandInAndAnOpenedPushStartsTheAppThenOpensItsPage() {
        // YxPush keeps its handler and bound user in static state, so both are cleared before the
        // app starts to prove the launch sets them again.
        YxPush.Companion.setHandler(null);
        YxPush.Companion.unbindUser();
        driver = new AppDriver(false).loggedIn("13800000001").launch(null);
        driver.waitFor(com.zenbelor.aicoach.homepage.NewMainActivity.class);
        assertTrue(YxPush.Companion.getRegistered());
        // Empty because JPushInterface.getRegistrationID answers an empty string.
        assertEquals("", YxPush.Companion.getRegistrationId());
        assertEquals("5f1a00000000000000000001", YxPush.Companion.getBoundUserId());
        // The push payload is JSON placed in the data URI; StudentTransActivity reads its url and
        // opens that page.
        Intent push = new Intent(driver.app, StudentTransActivity.class).setData(Uri.parse("{\"url\":\"https://h5.example/push/1\"}"));
        driver.app.startActivity(push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        driver.settle().waitMs(200);
        assertEquals("https://h5.example/push/1", driver.top().getIntent().getStringExtra("url"));
        // Opening the splash through the push handler marks it with isJPushFlag, checked below.
        YxPush.Companion.getHandler().openSplash(driver.app);
        ParentSplashActivity splash = driver.settle().waitFor(ParentSplashActivity.class);
        assertTrue(splash.getIntent().getBooleanExtra("isJPushFlag", false));
    }

    @Test
    public void aNativePrize999OpensTheExamReport() {
        driver = new AppDriver(false).loggedIn("13800000001");
        WebViewActivity host = open(new Intent(driver.app, WebViewActivity.class).putExtra("url", "https://h5.example/x"), WebViewActivity.class);
        // A Native prize with id 999 is routed to the achievement page of the web app.
        HfsApp.getInstance().getIntentHelp().openPrize(host, new Prize(Prize.PrizeType.Native, "999", "a1"));
        driver.settle();
        assertTrue(driver.top().getIntent().getStringExtra("url").endsWith("pages/achievement/myAchievement"));
    }

    @Test
    public void logoutWithNoticeClearsTheSessionAndOpensTheLogin() {
        driver = new AppDriver(false).loggedIn("13800000001");
        // Session and cookie are cleared at once, as the asserts before settle show; the toast and
        // the login screen come only after settle.
        HfsApp.getInstance().getIntentHelp().logoutWithNotice(driver.app, true);
        assertFalse(HfsApp.isUserLogin());
        assertEquals("", StudentInfoSPCache.getCookie());
        driver.settle();
        assertEquals("登录状态异常", driver.lastToast());
        assertEquals("CompanionLoginActivity", driver.top().getClass().getSimpleName());
    }

    /**
     * Down time and event time are the same, y is fixed at 10 and meta state is 0; only the action
     * and x vary between calls.
     */
    private static void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    @Test
    public void kioskButtonDragsWithoutClickAndItsTapOpensSettingsThatReturnToTheCaller() {
        driver = new AppDriver(false);
        WebViewActivity host = open(new Intent(driver.app, WebViewActivity.class).putExtra("url", "https://h5.example/x"), WebViewActivity.class);
        LnkScreenKt.initLnkScreen(driver.app, host, "com.zenbelor.aicoach");
        driver.settle();
        FloatingButtonView button = host.getWindow().getDecorView().findViewWithTag("lnkscreen_floating_button");
        // Down at x 200 then up at x 10 is a drag, so no click fires and the badge stays shown.
        touch(button, MotionEvent.ACTION_DOWN, 200);
        touch(button, MotionEvent.ACTION_MOVE, 10);
        touch(button, MotionEvent.ACTION_UP, 10);
        driver.waitMs(500);
        assertTrue(button.isShowBadge());
        // Dragged from the right side, it lies against the left one.
        assertEquals(-button.getLeft(), button.getTranslationX(), 0f);
        assertTrue(button.getLeft() > 0);
        assertFalse(driver.top() instanceof SystemSettingsActivity);
        // Down and up at the same x with no move in between count as a tap, which opens the
        // settings screen and clears the badge.
        touch(button, MotionEvent.ACTION_DOWN, 10);
        touch(button, MotionEvent.ACTION_UP, 10);
        SystemSettingsActivity settings = driver.waitMs(500).waitFor(SystemSettingsActivity.class);
        assertFalse(button.isShowBadge());
        // Delivers the result of the system settings request as if that screen returned, after
        // which the settings activity finishes back to the host.
        shadowOf(settings).receiveResult(new Intent(android.provider.Settings.ACTION_SETTINGS), Activity.RESULT_OK, null);
        driver.settle();
        assertSame(host, driver.top());
    }

    @Test
    public void userCentreCallsReadAndCacheTheStudentAndActivateACardOnce() {
        driver = new AppDriver(false).loggedIn("13800000001");
        UserCenterTask task = new UserCenterTask();
        // Updating the linked student's name also writes it to the student cache, read back on the
        // next line.
        assertEquals(0, results(task.updateLinkedStudent("name", "小明明")).get(0).getCode());
        assertEquals("小明明", StudentInfoSPCache.getStudentName());
        results(task.updateLinkedStudent("studentNo", "20240101"));
        assertEquals("20240101", StudentInfoSPCache.getStudentNo());
        assertEquals("小明明", results(task.fetchUserSnapshot()).get(0).getData().getLinkedStudent().get(0).getName());
        assertEquals(0, results(task.activateCard("card001", "EX2024-0001")).get(0).getCode());
        // A second activation of the same card is refused with a message instead of code 0.
        assertEquals("该卡已激活", results(task.activateCard("card001", "EX2024-0001")).get(0).getMsg());
        MemberUseInfo use = results(task.fetchMemberUseInfo()).get(0).getData();
        assertEquals(3, use.getExamReportRights());
        // The grade is sent with a null second field; fetchAndCacheBookProfile then stores what
        // the server returns.
        assertEquals(0, results(task.submitBookProfile(new com.allalix.yxrequest.tikuApi.request.BookProfileReq("五年级", null))).get(0).getCode());
        results(task.fetchAndCacheBookProfile());
        assertEquals("五年级", StudentInfoSPCache.getBookProfile().getGrade());
        assertNotNull(results(task.getVerifyCode(1, 2, "c")).get(0).getData().getToken());
    }

    @Test
    public void everyFilmTypeSharesOneNoOpTransport() {
        driver = new AppDriver(false);
        FilmTransportFactory f = FilmTransportFactory.getInstance();
        // Every type must return the very instance given for VIDEO, not an equal one.
        for (FilmType t : FilmType.values()) assertSame(f.getTransport(FilmType.VIDEO), f.getTransport(t));
        f.getTransport(FilmType.AUDIO).write("x");
        // The transport keeps nothing written to it, so reading gives an empty string.
        assertEquals("", f.getTransport(FilmType.AUDIO).readText());
    }
}
