/*
 * Runs the app's entry sequence. onCreate binds the splash layout, then init either shows the
 * privacy dialog or goes straight to startAppInit, and both dialog answers also end in
 * startAppInit. startAppInit starts a 1.5 second TimeCount whose onFinish records the launch and
 * calls enterNextScreen. For a logged-in user enterNextScreen opens home through the subclass's
 * startHomeActivity and starts a SplashPresenter; otherwise it opens the login route, and either
 * way it then finishes. SplashPresenter reports back through the SplashContract.View callbacks.
 * With skipLaunchFlow set, the checks and init are skipped, and the timer and enterNextScreen only
 * finish the screen.
 */
package com.allalix.hfs.start;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.api.utils.JCollectionAuth;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gyf.immersionbar.ImmersionBar;
import com.allalix.hfs.HfsApp;
import com.allalix.hfs.HfsCommonPref;
import com.allalix.hfs.R;
import com.allalix.hfs.ad.AdContract;
import com.allalix.hfs.ad.AdPresenter;
import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.guidepage.GuidePagerView;
import com.allalix.hfs.preference.CommonSPCache;
import com.allalix.hfs.utils.AppTypeUtil;
import com.allalix.hfs.utils.ThirdInitUtils;
import com.allalix.hfs.view.PrivacyDialog;
import com.allalix.networkmodule.utils.JsonUtils;
import com.allalix.yxrequest.companionUser.entity.QrCodeValue;
import com.allalix.yxrequest.config.entity.AdData;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class SplashActivity extends BaseActivity implements AdContract.View,SplashContract.View, PrivacyDialog.onClickAgreeListener {

    ImageView rootImage;
    View timerLayout;
    TextView timerText;
    protected FrameLayout  adsContainer;

    /**
     * 启动页倒计时，结束后进入下一页面
     */
    public class TimeCount extends CountDownTimer {

        boolean autoFinish;

        /**
         * Ticks every 500 ms, but onTick does nothing, so only onFinish matters; millisInFuture is
         * the whole wait, 1500 in startAppInit.
         */
        public TimeCount(long millisInFuture, boolean autoFinish) {
            super(millisInFuture, 500);
            this.autoFinish = autoFinish;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // With skipLaunchFlow the timer only closes the screen; otherwise the launch state is
            // written before moving on.
            if(skipLaunchFlow){
                finish();
            }
            else {
                markLaunched();
                enterNextScreen();
            }
        }
    }

    protected static final String TAG = "SplashActivity";
    protected TimeCount countDownTimer;
    private AdData adData;

    /**
     * Read by onCreate, TimeCount.onFinish, enterNextScreen and HfsSplashActivity.onCreate; while
     * true the launch sequence does not run.
     */
    protected boolean skipLaunchFlow = false;
    /**
     * Created in startAppInit only on the logged-in branch, and openAdFromIntent calls it, so that
     * path expects a logged-in startAppInit to have run.
     */
    protected AdContract.Presenter presenter;
    private static final String LAUNCH_STATE_KEY = "key_launch_state";
    private static final int STATE_NEW = 0;
    private static final int STATE_LAUNCHED = 1;
    public static final String EXTRA_FROM_BACK = "fromBack";
    private SplashPresenter splashPresenter;


    /**
     * Shared exit point for the timer, onProceed and HfsSplashActivity.onResume. It always
     * finishes, even when skipLaunchFlow skips navigation, and the fade transition is set right
     * after the next activity is started.
     */
    @SuppressLint("WrongConstant")
    public void enterNextScreen() {
        if(!skipLaunchFlow) {
            // A logged-in user gets the home screen plus a SplashPresenter whose room check can
            // later open an ad through onRoomCheckDone; anyone else goes to the login route.
            if (HfsApp.isUserLogin()) {
                startHomeActivity();
                startSplashPresenter();
            } else {
                navigateToLoginPage();
            }
            // 设置淡入淡出切换动画
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }

        finish();
    }

    protected abstract void startHomeActivity();

    protected abstract String getSplashTitle();

    protected abstract String getSplashSubtitle();

    private void startSplashPresenter() {
        splashPresenter = new SplashPresenter(SplashActivity.this);
        splashPresenter.start();
    }

    private int getLaunchState() {
        return getPreferences(MODE_PRIVATE).getInt(LAUNCH_STATE_KEY + HfsApp.getInstance().getVersionCode(), STATE_NEW);
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        // fitsSystemWindows(false) lets the splash layout draw under the status bar.
        ImmersionBar.with(this).fitsSystemWindows(false).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!skipLaunchFlow) {
            // If another activity lies below this one in the task and the intent has no extras or
            // data, the screen closes at once. The return skips setContentView, bindViews and
            // init, which is why HfsSplashActivity checks isFinishing.
            if (!isTaskRoot() && !hasIntentExtras()) {
                finish();
                return;
            }
            // initConfig runs only when the application object really is an HfsApp.
            if (getApplication() instanceof HfsApp)
                HfsApp.getInstance().initConfig((HfsApp) getApplication());
        }
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        setContentView(R.layout.activity_splash);
        bindViews();
        // Skipped under skipLaunchFlow, so no timer is started from here.
        if(!skipLaunchFlow)
            init();
    }

    private void bindViews() {
        rootImage = findViewById(R.id.root);
        timerLayout = findViewById(R.id.timerLy);
        timerText = findViewById(R.id.timer);
        adsContainer = findViewById(R.id.adsFl);
    }

    public void init() {
        // Without stored consent, collection auth is switched off and the dialog decides; its
        // onAgree and onRefuse both continue into startAppInit.
        if (!HfsCommonPref.isPrivacyAgreed()) {
            JCollectionAuth.setAuth(this, false);
            showPrivacyDialog(SplashActivity.this);
        } else {
            JCollectionAuth.setAuth(this, true);
            startAppInit(true);
        }

    }

    private void startAppInit(boolean agree) {

        // Only an agreement is stored. A refusal still runs the timer below, and because the flag
        // stays unset, init shows the dialog again on a later launch.
        if (agree) {
            HfsCommonPref.setPrivacyAgreed(true);
            JCollectionAuth.setAuth(this, true);
            HfsApp.getInstance().managePush(false);
        }

        // Both branches wait 1500 ms before enterNextScreen; only the logged-in branch initializes
        // third parties early and creates the ad presenter.
        if (HfsApp.isUserLogin()) {
            ThirdInitUtils.initThirdParty();

            countDownTimer = new TimeCount(1500, false);
            countDownTimer.start();

            if (presenter == null) {
                presenter = new AdPresenter(this);
            }
        } else {
            countDownTimer = new TimeCount(1500, false);
            countDownTimer.start();
        }

    }


    private boolean hasLaunchParams() {
        Bundle extras = null;
        Uri params = null;
        if (hasIntentExtras()) {
            extras = getIntent().getExtras();
            params = getIntent().getData();
            if (extras != null && extras.keySet() != null && extras.keySet().contains("token")) {
                int index = 0;

                for (String key : extras.keySet()) {
                    String value = extras.getString(key);
                    if (index == 0) {
                        launchParams += (key + "=" + value);
                    } else {
                        launchParams += ("&" + key + "=" + value);
                    }

                    index++;
                }

                return true;
            }

            if (params != null && params.getQueryParameterNames() != null && params.getQueryParameterNames().contains("token")) {

                launchParams = extractQuery(params.toString());
                return true;
            }
        }
        return false;
    }


    /**
     * True when the intent has at least one extra key or a data URI; an extras bundle with no keys
     * counts as none.
     */
    private boolean hasIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            if (keys != null && keys.size() > 0) {
                return true;
            }
        }
        Uri data = intent.getData();
        if (data != null) {
            return true;
        }
        return false;
    }



    private String launchParams = "";

    /**
     * 提取url中的query
     */
    public String extractQuery(String url) {
        // Returns everything after the first '?', for example a?b=1&c=2 gives b=1&c=2; null, empty
        // or query-less input gives an empty string.
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            return url.substring(url.indexOf("?") + 1);
        }
        return "";
    }



    @Override
    public void onProceed() {
        // SplashPresenter calls this once its user snapshot step is done, with or without a linked
        // student.
        enterNextScreen();
    }

    @Override
    public void onRoomCheckDone() {
        // Reached when SplashPresenter.start finds no bound room, or at once for app types other
        // than 2.
        openAdFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from navigating after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void navigateToLoginPage() {
        // App type 2 opens the pad QR screen; every other type opens the companion login screen.
        int appType = AppTypeUtil.getAppType(getContext());
        if (appType == 2) {
            ARouter.getInstance().build("/app/padQrCodeActivity").navigation();
        } else {
            ARouter.getInstance().build("/app/companionLoginActivity").navigation();
        }
        finish();
    }

    @Override
    public void onQrCodeBound(QrCodeValue qrCodeValue) {
        // A confirmed bind takes the same path as a logged-in user in enterNextScreen.
        startHomeActivity();
        startSplashPresenter();
    }

    @Override
    public void onBindFailed() {
        navigateToLogin();
    }

    @Override
    public void navigateToLogin() {
        navigateToLoginPage();
        finish();
    }

    @Override
    public void onRoomBound() {

    }

    private void markLaunched() {
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        // The key carries the version code, so each app version starts again at STATE_NEW; for
        // example, version 12 writes key_launch_state12 = 1.
        editor.putInt(LAUNCH_STATE_KEY + HfsApp.getInstance().getVersionCode(), STATE_LAUNCHED);
        editor.apply();
    }

    private void showGuidePages() {
        CommonSPCache.setGuideShown();
        GuidePagerView guidePagerView = new GuidePagerView(getContext());
        setContentView(guidePagerView);
        GuidePagerView.ChildFactory factory = new GuidePagerView.ChildFactory();
        List<View> childViews = factory.createViews(getContext(), R.layout.introduction_item2, R.layout.introduction_item4, R.layout.introduction_item5);
        Function0<Unit> task = () -> {
            enterNextScreen();
            return Unit.INSTANCE;
        };
        childViews.get(childViews.size() - 1)
                .setOnClickListener(v -> task.invoke());
        guidePagerView.setup(childViews, task);
    }

    @Override
    public void onAgree() {
        startAppInit(true);
    }

    @Override
    public void onRefuse() {
        startAppInit(false);
    }

    @Override
    public void onSessionIdReceived(String sessionId) {

    }

    /**
     * 首次启动时显示引导页，否则进入下一页面
     */
    private void decideLaunchFlow() {
        if (Intent.ACTION_MAIN.equals(getIntent().getAction()) &&
                getLaunchState() == STATE_NEW &&
                !CommonSPCache.isGuideShown()) {
            showGuidePages();
            markLaunched();
        } else {
            enterNextScreen();
        }
    }

    private void openAdFromIntent() {
        Uri data = getIntent().getData();
        // Only an intent with a data URI can open an ad. Its ad query parameter holds the AdData
        // as JSON, and nothing starts when getAdIntent returns null.
        if (data != null) {
            AdData adData = JsonUtils.fromJson(data.getQueryParameter("ad"), AdData.class);
            Intent intent = presenter.getAdIntent(getContext(), adData);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }
}
