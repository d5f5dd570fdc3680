/*
 * Runs the main screen: a bottom tab bar that switches among four fragments in one container, a
 * press-twice-to-exit back key, a coupon popup with a floating coupon button, and a bottom
 * floating ad. onCreate registers for events and sets up push, then initLoginState calls
 * initContent. initContent inflates the layout, picks the first tab, shows the pop manager,
 * requests the home popup and refreshes the stored login data. Tabs are 0 home, 2 plan, 3 mine and
 * 4 room. switchTab hides every fragment, adds or shows the chosen one, and decides whether the
 * coupon button and the ad appear.
 */
package com.zenbelor.aicoach.homepage;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.sylerio.lnkscreen.InPageFloatingManager;
import com.zenbelor.aicoach.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.allalix.hfs.HfsApp;
import com.allalix.hfs.HfsCommonPref;
import com.allalix.hfs.action.ActionPointHelper;
import com.allalix.hfs.ad.SyPopManager;
import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.event.ReChargeEvent;
import com.allalix.hfs.home.HomePopupContract;
import com.allalix.hfs.home.HomePopupPresenter;
import com.allalix.hfs.home.HomePopupTask;
import com.allalix.hfs.utils.AppTypeUtil;
import com.allalix.hfs.utils.HeartBeatUtil;
import com.allalix.hfs.view.CouponFloatView;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.networkmodule.rx.YxSubscriber;
import com.allalix.push.YxPush;
import com.allalix.user.CompanionUserTask;
import com.allalix.user.mine.presenter.XdMineContract;
import com.allalix.utils.GlideUtil;
import com.allalix.yxrequest.companionUser.entity.AvatarsRespData;
import com.allalix.yxrequest.companionUser.entity.LoginRespData;
import com.allalix.yxrequest.config.entity.AdData;
import com.allalix.yxrequest.popup.entity.Popup;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * 新版主页 底部广告位
 */

public class MainActivity extends BaseActivity implements View.OnClickListener, XdMineContract.View, HomePopupContract.View {
    public static final String TAG = MainActivity.class.getSimpleName();

    private static final String KEY_CURRENT_POSITION = "current_position";
    /**
     * Holds the last position given to switchTab. It is saved under KEY_CURRENT_POSITION and
     * applied again by onNewIntent when the intent carries no usable tab.
     */
    private int currentPosition = 0;

    private static final int TAB_ONE = 1;
    private static final int TAB_HOME = 0;
    /**
     * Kept from onCreate so that initLoginState can pass it to initContent.
     */
    private Bundle savedInstanceState;
    private XdNewHomeFragment homeFragment;
    private WrongBookFragment wrongBookFragment;
    private MineFragment mineFragment;
    private RoomFragment roomFragment;
    private FragmentManager fragmentManager;

    private View contentView;
    private TextView tabRoomText;
    private TextView tabHomeText;
    private RelativeLayout roomTabLayout;
    private TextView tabPlanText;
    private TextView tabMineText;

    private CouponFloatView couponFloatView;

    private HomePopupPresenter homePopupPresenter;
    private HomeAdPopupWindow homeAdPopupWindow;
    /**
     * Set from the popup extra in showPopup. The coupon button appears only when it is 1.
     */
    private int popupActionType;

    private ActionPointHelper actionPointHelper;
    private SyPopManager popManager;

    // 底部广告悬浮层相关
    private View floatAdContainer;
    private ImageView floatAdView;
    private ImageView floatAdCloseBtn;
    private AdData adData;
    /**
     * Once the close button sets this, showFloatAd returns early and switchTab no longer shows the
     * ad for the life of this activity.
     */
    private boolean floatAdHidden = false;

    private boolean exitToastShown = false;

    /**
     * Built without a looper, so it uses the looper of the thread that creates the activity.
     * Message 0 clears the exit flag.
     */
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    exitToastShown = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The first call creates and shows the manager. Later calls, when initContent runs again from
     * onNewIntent, dismiss it before showing it again.
     */
    private void initPopManager() {
        if (popManager == null) {
            popManager = new SyPopManager(this);
            popManager.show();
        } else {
            popManager.dismiss();
            popManager.show();
        }
    }

    /**
     * Returns true when the press is used up by the toast. For example, a press at 0 s shows the
     * toast, a press at 2 s returns false so the back key goes through, and a press at 4 s, after
     * the 3000 ms reset, shows the toast again.
     */
    private boolean handleExitPress() {
        if (!exitToastShown) {
            Toast.makeText(getApplicationContext(), "再按一次离开AI提分教练", Toast.LENGTH_SHORT).show();
            exitToastShown = true;
            // 3秒后重置标志
            if (exitHandler != null) {
                exitHandler.sendEmptyMessageDelayed(0, 3000);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press only shows the toast; a second within 3 seconds and every other
        // key get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && handleExitPress()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The presenter is created once and reused. Every call, from initContent or a tap on the
     * coupon button, asks it to load again.
     */
    private void loadHomePopup() {
        if (homePopupPresenter == null) {
            homePopupPresenter = new HomePopupPresenter(this, new HomePopupTask());
        }
        homePopupPresenter.loadPopup();
    }

    /**
     * 登录结果返回时是否仍需初始化
     */
    private boolean loginCheckPending = true;

    /**
     * Clears loginCheckPending first. Because onCreate always calls this method, the 1100 branch
     * of onActivityResult finds the flag already false in this instance.
     */
    private void initLoginState() {
        loginCheckPending = false;
        if (!HfsApp.isUserLogin()) {
            HfsApp.setIsLogin(true);
        }
        CrashReport.setUserId(HfsCommonPref.getUserId());

        // A LayoutTransition on the content root animates child views as they are added, removed
        // or change visibility.
        ViewGroup container = getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutTransition transition = new LayoutTransition();
        container.setLayoutTransition(transition);

        initContent(savedInstanceState);
    }

    /**
     * Order here: start JPush, register, pass false to managePush, then bind the stored user id.
     */
    private void initPush() {
        HfsApp.getInstance().initJPush();
        YxPush.Companion.register();
        HfsApp.getInstance().managePush(false);
        YxPush.Companion.bindUser(HfsCommonPref.getUserId());
    }


    /**
     * Called by initContent right after setContentView, so every call binds listeners to a freshly
     * inflated layout.
     */
    @SuppressLint("ResourceType")
    private void initViews() {
        contentView = findViewById(R.id.id_content);

        tabHomeText  = findViewById(R.id.tv_tab_bottom_home);
        tabPlanText  = findViewById(R.id.tv_tab_bottom_plan);
        tabRoomText  = findViewById(R.id.tv_tab_bottom_room);
        roomTabLayout = findViewById(R.id.id_tab_bottom_room);
        tabMineText  = findViewById(R.id.tv_tab_bottom_my);


        couponFloatView = findViewById(R.id.floatCouponView);
        couponFloatView.setOnClickListener((v) -> {
            // 点击打开优惠弹窗
            loadHomePopup();
            actionPointHelper.onEvent("new_user_popup", "newuserpop_click_floating");
        });

        // 底部广告悬浮层
        floatAdContainer = findViewById(R.id.floatAdContainer);
        floatAdView = findViewById(R.id.floatAdView);
        floatAdCloseBtn = findViewById(R.id.floatAdCloseBtn);

        // The room tab is visible only for app type 2. Other types still reach tab 4 through
        // onNewIntent.
        if(AppTypeUtil.getAppType(this)==2){
            roomTabLayout.setVisibility(View.VISIBLE);
        }else{
            roomTabLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.id_tab_bottom_home).setOnClickListener(this);
        findViewById(R.id.id_tab_bottom_plan).setOnClickListener(this);
        findViewById(R.id.id_tab_bottom_room).setOnClickListener(this);
        findViewById(R.id.id_tab_bottom_my).setOnClickListener(this);
        ImmersionBar.with(this).statusBarColor(R.color.color_bar_status_fffeef).init();
    }

    /**
     * The enabled state marks the selected tab. All are cleared here and switchTab enables exactly
     * one.
     */
    private void resetTabStates() {
        tabHomeText.setEnabled(false);
        tabMineText.setEnabled(false);
        tabPlanText.setEnabled(false);
        tabRoomText.setEnabled(false);
    }

    /**
     * 弹窗类型为1时显示优惠券悬浮按钮
     */
    private void showFloatCoupon() {
        // Only shows the button. Hiding is left to switchTab and showPopup.
        if (popupActionType == 1) {
            couponFloatView.setVisibility(View.VISIBLE);
        }
    }

    //刷新用户信息
    public void refreshUserInfo() {
        // The result is handled on the main thread. Only a successful response with data replaces
        // the stored login data, so a failure keeps the old data.
        addDisposable(new CompanionUserTask().getLoginInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new YxSubscriber<YxHttpResult<LoginRespData>>() {
                    @Override
                    public void onResult(YxHttpResult<LoginRespData> result) {
                        if (result.isSuccess() && result.getData() != null) {
                            LoginRespData loginRespData = result.getData();
                            HfsCommonPref.saveLoginRespData(loginRespData);
                        }
                    }
                }));
    }

    /**
     * 隐藏底部悬浮广告
     */
    public void hideFloatAd() {
        // Before the views are bound this does nothing and the flag stays unset.
        if (floatAdContainer != null) {
            floatAdHidden = true;
            floatAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新相关数据
     */
    public void refreshAfterRecharge() {
        refreshUserInfo();
    }

    /**
     * 优惠券展示
     */
    @Override
    public void showPopup(@NonNull Popup popup) {
        // Posting runs the block on the UI thread's queue after work already queued, such as the
        // pending layout.
        contentView.post(() -> {
            //显示优惠
            popupActionType = popup.getExtra().getActionType();
            // The callback binds the float coupon's name, discount and duration, then shows it only
            // when the action type is 1.
            homeAdPopupWindow = new HomeAdPopupWindow(MainActivity.this, popupActionType, (couponName, discount, duration) -> {
                // The boxed numbers are narrowed to the float and long that showCoupon takes.
                couponFloatView.showCoupon(couponName, discount.floatValue(), duration.longValue());
                showFloatCoupon();
                return Unit.INSTANCE;
            });
            homeAdPopupWindow.bindPopup(popup);
            // The button is hidden right after this. It reappears only when the window's callback
            // fires with type 1.
            homeAdPopupWindow.show();
            //刚进入
            couponFloatView.setVisibility(View.GONE);
        });
    }

    @Override
    public void onPopupEmpty() {

    }

    @Override
    public void showActivityPopup(@NonNull Popup popup) {
    }

    /**
     * currentPosition and the tab states change before the position is checked. An unknown value
     * such as 1 or 5 therefore clears every tab and returns at the default branch without
     * committing.
     */
    public void switchTab(int position) {
        currentPosition = position;
        tabHomeText.setText("首页");
        resetTabStates();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // On the first switch this also creates and adds the room fragment in hidden state, so
        // case 4 always finds it and only shows it.
        hideAllFragments(fragmentTransaction);
        switch (position) {
            case TAB_HOME://首页
                tabHomeText.setEnabled(true);
                setAnimation(tabHomeText);
                if (homeFragment == null) {
                    homeFragment = new XdNewHomeFragment();
                    fragmentTransaction.add(R.id.id_content, homeFragment);
                } else {
                    fragmentTransaction.show(homeFragment);
                }
                ImmersionBar.with(this).statusBarColor(R.color.color_bar_status_fffeef).init();
                break;
            case 2://学习规划
                tabPlanText.setEnabled(true);
                setAnimation(tabPlanText);
                if (wrongBookFragment == null) {
                    wrongBookFragment = new WrongBookFragment();
                    fragmentTransaction.add(R.id.id_content, wrongBookFragment);
                } else {
                    fragmentTransaction.show(wrongBookFragment);
                }
                ImmersionBar.with(this).statusBarColor(R.color.color_bar_status_ffe5ca).init();
                break;
            case 4://自习室
                tabRoomText.setEnabled(true);
                setAnimation(tabRoomText);
                if (roomFragment == null) {
                    roomFragment = new RoomFragment();
                    fragmentTransaction.add(R.id.id_content, roomFragment);
                } else {
                    fragmentTransaction.show(roomFragment);
                }
                ImmersionBar.with(this).statusBarColor("#FFEAD5").init();
                break;
            case 3://我的
                tabMineText.setEnabled(true);
                setAnimation(tabMineText);

                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    fragmentTransaction.add(R.id.id_content, mineFragment);
                } else {
                    fragmentTransaction.show(mineFragment);
                }
                ImmersionBar.with(this).statusBarColor(R.color.color_bar_status_ffecd9).init();
                break;
            default:
                return;
        }
        // The transaction is committed only for the four known positions.
        fragmentTransaction.commit();

        // Home shows the coupon button when the type is 1, and the ad when one has been given and
        // not closed. Every other tab hides both.
        if (position == TAB_HOME) {
            showFloatCoupon();
            // 显示底部悬浮广告（如果有数据且未被关闭）
            if (floatAdContainer != null && adData != null && !floatAdHidden) {
                floatAdContainer.setVisibility(View.VISIBLE);
            }
        } else {
            couponFloatView.setVisibility(View.GONE);
            // 其他tab页隐藏底部悬浮广告
            if (floatAdContainer != null) {
                floatAdContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1100 rebuilds the content only while loginCheckPending is still true.
        if (requestCode == 1100) {
            if (loginCheckPending)
                initLoginState();

        } else if (requestCode == 1) {
            // Request 1 results are passed on only while the mine fragment is attached.
            if (mineFragment != null && mineFragment.isAdded())
                mineFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each tab view to its position and logs an action event before switching.
        switch (v.getId()) {
            case R.id.id_tab_bottom_home://首页
                actionPointHelper.onEvent("homepage", "homepage_home");
                switchTab(TAB_HOME);
                break;

            case R.id.id_tab_bottom_plan://
                // 切换到规划tab
                actionPointHelper.onEvent("homepage", "homepage_sched");
                switchTab(2);
                break;
            case R.id.id_tab_bottom_room://
                actionPointHelper.onEvent("homepage", "homepage_selfstudy");
                // 切换到自习室tab
                switchTab(4);
                break;
            case R.id.id_tab_bottom_my://我的
                actionPointHelper.onEvent("homepage", "homepage_my");
                // 切换到我的tab
                switchTab(3);

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state keeps the system from restoring old fragments.
        // switchTab creates fresh ones, while the saved position is still read in initContent.
        if (savedInstanceState != null) {
            //清除保存的Fragment信息，保证Tab顺序变化不引起的crash问题
            savedInstanceState.putParcelable("android:support:fragments", null);
        }

        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        actionPointHelper = new ActionPointHelper(this);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initPush();

        initLoginState();

        // Stopped in onDestroy.
        HeartBeatUtil.INSTANCE.startTime(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HeartBeatUtil.INSTANCE.stop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // When the views are not bound yet, the whole screen is built with no saved state.
        if (tabHomeText == null || tabMineText == null) {
            initContent(null);
            return;
        }
        Intent homeIntent = getIntent();
        int position = homeIntent != null ? parseLaunchTab(homeIntent) : -1;
        // Accepts 0, 2, 3 or 4 here, while initContent accepts only 0, 2 or 3. Anything else
        // reapplies the current tab.
        if (-1 < position && position <= 4 && position != 1) {
            switchTab(position);
        } else {
            switchTab(currentPosition);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detached here and attached in onResume, so the floating layer is present only while the
        // activity is in the foreground.
        InPageFloatingManager.INSTANCE.detach(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReChargeEvent(ReChargeEvent event) {
        // Only the "vip" type refreshes. Other recharge types are ignored.
        if (TextUtils.equals(event.getType(), "vip")) {
            refreshAfterRecharge();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        InPageFloatingManager.INSTANCE.attach(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the value is part of the bundle the system keeps.
        outState.putInt(KEY_CURRENT_POSITION, currentPosition);
        super.onSaveInstanceState(outState);
    }

    public void setAnimation(View icon) {
        if (icon == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        // The five values give four equal steps of 75 ms over the 300 ms: 1 to 0.8, to 1.2, to
        // 0.8, and back to 1.
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(icon, "scaleX", 1f, 0.8f, 1.2f, 0.8f, 1f);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(icon, "scaleY", 1f, 0.8f, 1.2f, 0.8f, 1f);
        set.setDuration(300);
        set.playTogether(objectAnimatorX, objectAnimatorY);
        set.start();
    }

    private void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        initViews();

        fragmentManager = getSupportFragmentManager();

        // For example, a launch tab of "2" opens plan. A launch tab of 4 or 1 falls through to the
        // saved position, or to home when there is none.
        int position = -1;
        Intent homeIntent = getIntent();
        if (homeIntent != null) {
            position = parseLaunchTab(homeIntent);
        }

        // A launch tab of 0, 2 or 3 wins, then the saved position, else home.
        if (-1 < position && position <= 3 && position != 1) {
            switchTab(position);
        } else if (savedInstanceState == null) {
            switchTab(TAB_HOME);
        } else {
            // getInt gives 0, the home tab, when the key is missing.
            switchTab(savedInstanceState.getInt(KEY_CURRENT_POSITION));
        }
        initPopManager();
        loadHomePopup();

        refreshAfterRecharge();
    }

    /**
     * The int extra is tried first. When it is -1 or of another type, the string form is parsed,
     * and a missing or non-numeric string leaves -1. For example, the string "3" gives 3.
     */
    private int parseLaunchTab(Intent intent) {
        int position = intent.getIntExtra("launch_tab_key", -1);
        if (position == -1) {
            String launchTab = intent.getStringExtra("launch_tab_key");
            try {
                position = Integer.parseInt(launchTab);
            } catch (NumberFormatException e) {
            }
        }
        return position;
    }

    private void hideAllFragments(FragmentTransaction fragmentTransaction) {
        if (fragmentTransaction == null) {
            return;
        }
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }

        if (mineFragment != null) {
            fragmentTransaction.hide(mineFragment);
        }
        if (wrongBookFragment != null) {
            fragmentTransaction.hide(wrongBookFragment);
        }
        // The room fragment is created and added here if missing, so hiding it never fails.
        if (null == roomFragment) {
            roomFragment = new RoomFragment();
            fragmentTransaction.add(R.id.id_content, roomFragment);
        }
        fragmentTransaction.hide(roomFragment);
    }

    /**
     * 显示底部广告悬浮层
     */
    public void showFloatAd(AdData ad) {
        // Nothing happens before the views are bound or when no ad is given.
        if (floatAdContainer == null || floatAdView == null || ad == null) {
            return;
        }

        // 如果用户已关闭过，则不再显示
        if (floatAdHidden) {
            return;
        }

        // switchTab checks this field to decide whether returning to home shows the ad again.
        this.adData = ad;

        // 加载广告图片
        GlideUtil.loadImage(this, ad.getPicUrl(), floatAdView, null);

        // 点击广告跳转
        floatAdView.setOnClickListener((v) -> {
            Intent intent = HfsApp.getInstance().getIntentHelp()
                    .getAdHandler(this, ad).getIntent(this, ad);
            if (intent != null) {
                // NEW_TASK together with CLEAR_TOP starts the ad target in a task, removing any
                // activities above it if it is already open.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // 关闭按钮
        if (floatAdCloseBtn != null) {
            floatAdCloseBtn.setOnClickListener((v) -> {
                hideFloatAd();
            });
        }

        // 根据当前tab显示/隐藏
        if (currentPosition == TAB_HOME && adData != null) {
            // On other tabs the container keeps its current state until switchTab(0) runs.
            floatAdContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAvatars(@NotNull AvatarsRespData avatarsRespData) {

    }

    @Override
    public void showUserInfo(@NotNull LoginRespData loginRespData) {

    }
}
