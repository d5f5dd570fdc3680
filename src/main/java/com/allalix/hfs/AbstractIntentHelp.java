/*
 * Gathers the navigation that shared screens trigger but each app decides. Subclasses supply the
 * prize, home and logout screens. The concrete methods build WebViewActivity intents from H5
 * paths, reset consent and return to the splash route, or open the WeChat customer service chat.
 * Ads are routed by an AdHandler that subclasses can replace by overriding getAdHandler.
 * lastExamApi is resolved through ARouter when a helper is created.
 */
package com.allalix.hfs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.allalix.hfs.api.exam.LastExamApi;
import com.allalix.hfs.h5.WebViewActivity;
import com.allalix.hfs.utils.WXUtil;
import com.allalix.yxrequest.activities.entity.Prize;
import com.allalix.yxrequest.config.entity.AdData;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * The screens that shared code opens but the app decides: login and logout, prizes, ads, the
 * customer service, the pages a scan result leads to.
 */
public abstract class AbstractIntentHelp {
    /** The WeChat customer service of the app. */
    public static final String CUSTOMER_SERVICE_CORP_ID = "YOUR_CORP_ID";
    public static final String CUSTOMER_SERVICE_URL = "https://work.weixin.example/kfid/";

    /**
     * HfsApp.onCreate initialises ARouter, so helpers created later through HfsApp.getIntentHelp
     * look the service up after routing is ready.
     */
    protected LastExamApi lastExamApi = ARouter.getInstance().navigation(LastExamApi.class);

    public abstract void openPrize(Context context, Prize prize);

    public abstract void openHome(Context context);

    public abstract void logoutWithNotice(Context context, boolean notice);

    public abstract void logoutSilently(Context context);

    /** Opens the quick-start page of a channel. */
    public void openQuickStartPage(Context context, String channelKey) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application. The channel key goes into the query as given, so key "a" gives H5_HOST +
        // "pages/quickStart/index?channel=a".
        context.startActivity(new Intent(context, WebViewActivity.class)
                .putExtra("url", Constants.getH5Url("pages/quickStart/index?channel=" + channelKey))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Takes the consent back: the next start asks for it again, from the start screen. */
    public void toPrivacyAgreement(Activity activity) {
        // The consent flag is cleared before navigating so the splash screen reads it as not
        // agreed. CLEAR_TASK drops every screen of the current task behind the splash.
        HfsCommonPref.setPrivacyAgreed(false);
        ARouter.getInstance().build("/app/splash")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation(activity);
    }

    public void toCustomerService(Activity activity) {
        // An empty id selects the "default" service account in toCustomerServiceWithId.
        toCustomerServiceWithId(activity, "");
    }

    /** Opens the WeChat customer service chat (id: a given service account, or the default one). */
    public void toCustomerServiceWithId(Activity activity, String id) {
        IWXAPI api = WXUtil.api(activity);
        // When no WeChat API is available nothing opens and the caller is not told.
        if (api == null) {
            return;
        }
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = CUSTOMER_SERVICE_CORP_ID;
        // For example, id "abc" gives CUSTOMER_SERVICE_URL + "abc", while null or "" gives
        // CUSTOMER_SERVICE_URL + "default".
        req.url = CUSTOMER_SERVICE_URL + (TextUtils.isEmpty(id) ? "default" : id);
        api.sendReq(req);
    }

    /** The page a scanned device code leads to: the device confirmation. */
    public Intent getScanResultIntent(Activity activity, String deviceCode) {
        return new Intent(activity, WebViewActivity.class)
                .putExtra("url", Constants.getH5Url("pages/mine/deviceConfirm") + "?deviceId=" + deviceCode)
                .putExtra("IS_HIDE_TITLE", true);
    }

    /**
     * The base version ignores both arguments and returns a new handler on every call. AdPresenter
     * and SyPopManager then pass the same ad to its getIntent.
     */
    public AdHandler getAdHandler(Context context, AdData adData) {
        return new AdHandler();
    }

    /** Routes an ad to the page it leads to. */
    public static class AdHandler {
        /** The page of the ad, or null when it leads nowhere. */
        public Intent getIntent(Context context, AdData adData) {
            // An ad without a URL yields null, and callers such as SyPopManager check for null
            // before starting anything.
            if (adData == null || TextUtils.isEmpty(adData.getUrl())) {
                return null;
            }
            return new Intent(context, WebViewActivity.class).putExtra("url", adData.getUrl());
        }
    }
}
