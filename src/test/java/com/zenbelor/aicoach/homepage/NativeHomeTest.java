/*
 * Exercises the legacy MainActivity and its XdNewHomeFragment against the driver's server data. It
 * covers home contents, ads and the coupon countdown, pop-ups, the heartbeat and the study-room
 * module gate on pad. start opens MainActivity directly and waits for it. Each test then closes
 * the pop-ups that open, either with back presses or with loops that look for a given view.
 * HeartBeatUtil is a shared singleton, so it is stopped before and after every test to keep one
 * test's beats from reaching the next.
 */
package com.zenbelor.aicoach.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allalix.hfs.event.ReChargeEvent;
import com.allalix.hfs.h5.WebViewActivity;
import com.allalix.hfs.home.HomePopupTask;
import com.allalix.hfs.preference.UserInfoSPCache;
import com.allalix.hfs.utils.HeartBeatUtil;
import com.allalix.hfs.view.ModuleUnavailableDialog;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenbelor.aicoach.AppDriver;
import com.zenbelor.aicoach.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The legacy main screen, its native home, ads and pop-ups, heartbeat and module gate. */
@RunWith(RobolectricTestRunner.class)
public class NativeHomeTest {
    private AppDriver driver;

    @Before
    public void setUp() {
        // Stops any heartbeat still running from an earlier test in this process.
        HeartBeatUtil.INSTANCE.stop();
    }

    @After
    public void tearDown() {
        // The heartbeat and the driver are both stopped even when a test fails midway.
        HeartBeatUtil.INSTANCE.stop();
        driver.stop();
    }

    /** Logs in and opens MainActivity by its explicit Intent; closes the pop-ups that open over it. */
    private MainActivity start(String phone) {
        driver = new AppDriver(false);
        driver.loggedIn(phone);
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed; the driver's
        // launch path is bypassed.
        driver.app.startActivity(new Intent(driver.app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        MainActivity main = driver.waitFor(MainActivity.class);
        // 600 ms lets the home load its data and the pop-ups open before the caller asserts.
        driver.waitMs(600);
        return main;
    }

    private XdNewHomeFragment home(MainActivity main) {
        // Finds the home by type among all attached fragments, and fails the test with
        // AssertionError when there is none.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof XdNewHomeFragment) return (XdNewHomeFragment) f;
        throw new AssertionError("no home");
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void legacyMainShowsTheNativeHomeTabsAndPopups() {
        MainActivity main = start("13800000001");
        assertTrue(home(main).isVisible());
        // The study-room tab is hidden on the phone build.
        assertEquals(View.GONE, main.findViewById(R.id.id_tab_bottom_room).getVisibility());
        assertNotNull(driver.frontDialog());
        // Two pop-ups are open at start; two back presses close both.
        driver.back();
        driver.back();
        assertNull(driver.frontDialog());
        driver.tap("id_tab_bottom_my");
        assertFalse(home(main).isVisible());
        assertEquals(View.GONE, main.findViewById(R.id.floatCouponView).getVisibility());
        driver.tap("id_tab_bottom_home");
        assertTrue(home(main).isVisible());
        // The cached user info is emptied and a ReChargeEvent is posted. The phone reappearing
        // shows that the event refetched and saved the user info.
        UserInfoSPCache.saveUserInfo("{}");
        EventBus.getDefault().post(new ReChargeEvent("vip"));
        driver.waitMs(300);
        assertEquals("13800000001", UserInfoSPCache.getPhone());
        // The home's view is rebuilt while the fragment lives on.
        XdNewHomeFragment home = home(main);
        // The fragment must still be registered on EventBus after its view is torn down and
        // recreated.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        assertTrue(EventBus.getDefault().isRegistered(home));
        // Volume keys get their default handling; back asks once, then leaves.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        for (int i = 0; i < 2; i++) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(i == 1, main.isFinishing());
        }
        assertEquals("再按一次离开AI提分教练", driver.lastToast());
    }

    @Test
    public void padHomeEntersTheOpenStudyRoomOnItsFirstLoad() {
        driver = new AppDriver(true);
        // Registered before login, so the pad home's first load finds the open room.
        driver.server.setStudyRoom("st0001", "room42");
        driver.loggedIn("13800000001");
        driver.app.startActivity(new Intent(driver.app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        WebViewActivity room = driver.waitFor(WebViewActivity.class);
        assertTrue(room.getIntent().getStringExtra("url").endsWith("studyRoom/room/roomStudying?roomId=room42"));
    }

    @Test
    public void nativeHomeShowsTheStudentsDay() {
        MainActivity main = start("13800000001");
        View v = home(main).getView();
        assertEquals("学而不思则罔，思而不学则殆。", text(v, R.id.famousTv));
        // Values come from the driver's server data for this phone.
        assertEquals("（12/20）", text(v, R.id.planProgressTv));
        assertEquals("8", text(v, R.id.wordTodoNumTv));
        assertEquals("三年级/浙江省", text(v, R.id.tvSelfInfo));
        // 5 tasks, 4 open: progress counts all, at most 3 open ones listed.
        assertEquals("（1/5）", text(v, R.id.workPlanProgressTv));
        assertEquals(3, ((RecyclerView) v.findViewById(R.id.workPlanRv)).getAdapter().getItemCount());
        assertEquals(5, ((RecyclerView) v.findViewById(R.id.roomRv)).getAdapter().getItemCount());
        // Features: the fixed entries' badge; the grid without hidden modules and those it drops (lx).
        assertEquals(View.VISIBLE, v.findViewById(R.id.paperRemoveUpdateIconIv).getVisibility());
        assertEquals(5, ((RecyclerView) v.findViewById(R.id.funcRv)).getAdapter().getItemCount());
        // Closes the two pop-ups before tapping into the home's entries.
        driver.back();
        driver.back();
        driver.tap("photoSearchIv");
        // On this path the type parameter is empty.
        assertTrue(driver.top().getIntent().getStringExtra("recognize_url_key").endsWith("scanPages/topic/index?type="));
        driver.back();
        // Found by its label text in the feature grid.
        driver.tap("试卷库");
        assertTrue(driver.waitFor(WebViewActivity.class).getIntent().getStringExtra("url").endsWith("pages/paper/index"));
        driver.back();
        driver.tap("avatarIv");
        assertTrue(driver.top() instanceof com.allalix.user.mine.activity.RGVSettingActivity);
        driver.back();
        SmartRefreshLayout refresh = v.findViewById(R.id.swipeRefreshLayout);
        // Triggers a refresh in code; after the reload the layout must have stopped refreshing.
        refresh.autoRefresh();
        driver.waitMs(300);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void lastExamGradesMapToTheRadar() {
        MainActivity main = start("13800000001");
        View v = home(main).getView();
        assertEquals("期中考试", text(v, R.id.lastExamNameTv));
        assertEquals("无", text(v, R.id.rankGradeTv));
        RadarChart chart = v.findViewById(R.id.lastExamChart);
        IRadarDataSet set = chart.getData().getDataSets().get(0);
        // The four radar entries come in the order of the exam's subjects, on an axis capped at
        // 100.
        float[] expected = {100f, 75f, 50f, 25f};
        for (int i = 0; i < 4; i++) assertEquals(expected[i], set.getEntryForIndex(i).getValue(), 0f);
        assertEquals(100f, chart.getYAxis().mAxisMaximum, 0f);
        // The x-axis label for index 5 puts the subject and the grade on two lines.
        assertEquals("数学\nB", chart.getXAxis().getValueFormatter().getFormattedValue(5f));
    }

    @Test
    public void noPlanAndNoExamShowTheirPrompts() {
        // This phone's data has no plan and no exam.
        MainActivity main = start("13900000002");
        View v = home(main).getView();
        assertEquals("养成良好习惯，提高学习成绩，从一份计划开始~", text(v, R.id.noWorkPlanTv));
        assertEquals(View.VISIBLE, v.findViewById(R.id.layoutNoExam).getVisibility());
    }

    @Test
    public void adsAndTheCouponCountdown() {
        MainActivity main = start("13800000001");
        View v = home(main).getView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.floatAdContainer).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.ivTitleAd).getVisibility());
        assertEquals(2, ((android.view.ViewGroup) v.findViewById(R.id.banner)).getChildCount());
        // The coupon pop-up closes into the float with its discount and a countdown.
        while (driver.frontDialog() != null && driver.frontDialog().findViewById(R.id.ivPopupClose) == null) driver.back();
        // Closing with ivPopupClose, not back, is what moves the coupon into the float view.
        driver.tap("ivPopupClose");
        while (driver.frontDialog() != null) driver.back();
        View coupon = main.findViewById(R.id.floatCouponView);
        assertEquals(View.VISIBLE, coupon.getVisibility());
        assertEquals("会员8.5折券", text(coupon, R.id.tvName));
        String before = text(coupon, R.id.tvTime);
        // The countdown must start between 23 and 24 hours in hh:mm:ss; the text itself is the
        // failure message.
        assertTrue(before, before.matches("2[34]:\\d\\d:\\d\\d"));
        // Two seconds of looper time must change the countdown text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(before.equals(text(coupon, R.id.tvTime)));
        driver.tap("floatAdCloseBtn");
        assertEquals(View.GONE, main.findViewById(R.id.floatAdContainer).getVisibility());
        driver.tap("ivTitleAd");
        assertTrue(driver.waitFor(WebViewActivity.class).getIntent().getStringExtra("url").endsWith("activity/title"));
    }

    @Test
    public void ratingPopupPostsTheStars() {
        // The same back-out loop follows, this time for the pop-up holding the rating bar.
        start("13900000002");
        while (driver.frontDialog() != null && driver.frontDialog().findViewById(R.id.ratingBar) == null) driver.back();
        ((RatingBar) driver.frontDialog().findViewById(R.id.ratingBar)).setRating(4);
        // Submitting 4 stars must end with the thanks toast.
        driver.tap("btnRatingSubmit").waitMs(300);
        assertEquals("感谢您的评价", driver.lastToast());
        // After the submit, the popup request returns null data.
        assertNull(new HomePopupTask().getPopup().blockingFirst().getData());
    }

    @Test
    public void heartbeatSavesTheModuleConfigAndGatesTheStudyRoom() {
        start("13800000001");
        // The heartbeat started with the screen has saved a module config with selfStudy usable.
        assertEquals(Boolean.TRUE, UserInfoSPCache.getModuleConfig().getSelfStudy().getCanuse());
        // Stopped and restarted so that the next beat reads the server state set below.
        HeartBeatUtil.INSTANCE.stop();
        // The study-room tab is recorded as current before the beat runs.
        UserInfoSPCache.setCurrentTab(PadMainActivity.TAB_ZXS);
        driver.server.setModuleUsable("13800000001", false, "useTimeLimit");
        // driver.top() must implement BaseView here, or the cast throws.
        HeartBeatUtil.INSTANCE.startTime((com.allalix.hfs.base.BaseView) driver.top());
        driver.waitMs(300);
        assertTrue(ModuleUnavailableDialog.Companion.isShowing());
        assertTrue(AppDriver.texts(driver.frontDialog().getWindow().getDecorView()).toString().contains("单次最多使用1小时"));
        driver.tap("confirmBtn");
        // Confirming returns to PadMainActivity with launch_tab_key 0.
        assertEquals(0, driver.waitFor(PadMainActivity.class).getIntent().getIntExtra("launch_tab_key", -1));
    }

    @Test
    public void moduleGateGivesEachReasonAndLetsInOnRetry() throws Exception {
        driver = new AppDriver(true);
        driver.loggedIn("13800000001");
        driver.launch(null);
        PadMainActivity pad = driver.waitFor(PadMainActivity.class);
        driver.waitMs(300);
        // Closes the pop-up ad over the pad main screen.
        driver.back();
        // Each row pairs a server reason code with the text the dialog must show for it.
        String[][] reasons = {{"notUsePeriod", "仅可在08:00-21:00使用"}, {"useTimeLimit", "单次最多使用1小时"}, {"week", "仅可在每天使用"}};
        for (String[] reason : reasons) {
            driver.server.setModuleUsable("13800000001", false, reason[0]);
            driver.tap("tabZxs").waitMs(300);
            String shown = AppDriver.texts(driver.frontDialog().getWindow().getDecorView()).toString();
            assertTrue(shown, shown.contains(reason[1]));
            // Retrying while the module is still unusable keeps the dialog up. It is dismissed by
            // hand so that the next reason starts with no dialog shown.
            driver.tap("重试").waitMs(300);
            assertTrue(ModuleUnavailableDialog.Companion.isShowing());
            ModuleUnavailableDialog.Companion.dismissDialog();
        }
        driver.server.setModuleUsable("13800000001", true, "");
        driver.tap("tabZxs").waitMs(300);
        assertTrue(pad.getSupportFragmentManager().findFragmentByTag("RoomFragment").isVisible());
        // The dismissed dialog is let go.
        java.lang.reflect.Field instance = ModuleUnavailableDialog.class.getDeclaredField("instance");
        instance.setAccessible(true);
        assertNull(instance.get(null));
    }
}
