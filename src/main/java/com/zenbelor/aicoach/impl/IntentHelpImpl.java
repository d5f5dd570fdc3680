/*
 * Implements the app's navigation and session helpers. A prize is opened according to its type,
 * either as a web page, as a native exam page or as a toast for unknown types. Logging out clears
 * cookies, user info, the login flag and the push binding. The noticed logout also stops the
 * heartbeat and restarts the task on a login screen chosen by app type, while the silent logout
 * only turns off auto-login and does not navigate.
 */
package com.zenbelor.aicoach.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.allalix.hfs.AbstractIntentHelp;
import com.allalix.hfs.HfsApp;
import com.allalix.hfs.base.BaseView;
import com.allalix.hfs.h5.WebViewActivity;
import com.allalix.hfs.preference.CommonSPCache;
import com.allalix.hfs.score.enums.ExamPage;
import com.allalix.hfs.utils.AppTypeUtil;
import com.allalix.hfs.utils.HeartBeatUtil;
import com.allalix.push.YxPush;
import com.allalix.utils.ToastUtils;
import com.allalix.yxrequest.activities.entity.Prize;

public class IntentHelpImpl extends AbstractIntentHelp {

    /**
     * Passed unchanged to openQuickStartPage as the channel key when opening home.
     */
    private final String channelKey = "6480646b68256322c7d37356";

    @Override
    public void openPrize(Context context, Prize prize) {
        // Stays null for every type that does not build an intent, so only the two HTML types
        // start an activity.
        Intent intent = null;
        switch (prize.getType()) {
            case RawHtml:
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", prize.getActivityUrl());
                break;
            case CommonHtml:
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", prize.getActivityUrl() + "/" + prize.getActivityId());
                break;
            // Coupon and TasteUpgrade prizes are accepted with no action.
            case Coupon:
                break;
            case TasteUpgrade:
                break;
            case Native:
                // Only an activity URL of "999" opens the exam analysis page, and the context is
                // then cast to BaseView, so the caller must pass a context that implements it.
                if (TextUtils.equals("999", prize.getActivityUrl())) {
                    lastExamApi.openExamPage((BaseView) context, ExamPage.PAPER_ANALYSIS);
                }
                break;
            default:
                // Any prize type not listed here shows a toast asking the user to upgrade.
                Toast.makeText(context, "请升级最新版查看活动！", Toast.LENGTH_SHORT).show();
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public void openHome(Context context) {
        openQuickStartPage(context, channelKey);
    }

    @Override
    public void logoutWithNotice(Context context, boolean notice) {
        // Returns early when no user is logged in, so a repeated call neither clears state again
        // nor opens a second login screen.
        if (!HfsApp.isUserLogin()) {
            return;
        }
        HfsApp.clearCookie();
        HfsApp.clearUserInfo();
        HfsApp.setIsLogin(false);

        YxPush.Companion.unbindUser();
        YxPush.Companion.clearAlias();
        if (notice) {
            ToastUtils.show(context, "登录状态异常");
        }
        HeartBeatUtil.INSTANCE.stop();
        Postcard postcard;
        // App type 2 goes to the pad QR-code page, and every other type goes to the companion
        // login page.
        if (AppTypeUtil.getAppType(context) == 2) {
            postcard = ARouter.getInstance().build("/app/padQrCodeActivity");
        } else {
            postcard = ARouter.getInstance().build("/app/companionLoginActivity");
        }
        // Fills in the postcard's destination class from the route table; without it
        // getDestination() would be null and the Intent could not be built.
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(context, postcard.getDestination());
        // Clearing the task removes all logged-in screens from the back stack, and NEW_TASK allows
        // a non-activity context to start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void logoutSilently(Context context) {
        if (!HfsApp.isUserLogin()) {
            return;
        }
        // Unlike logoutWithNotice, this path turns off auto-login and leaves the heartbeat and the
        // current screen untouched.
        CommonSPCache.setAutoLogin(false);
        HfsApp.clearCookie();
        HfsApp.clearUserInfo();
        HfsApp.setIsLogin(false);

        YxPush.Companion.unbindUser();
        YxPush.Companion.clearAlias();
    }
}
