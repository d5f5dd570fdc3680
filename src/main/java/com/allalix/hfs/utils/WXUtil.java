package com.allalix.hfs.utils;

import android.content.Context;

import com.allalix.hfs.AttentionAccountFrom;
import com.allalix.hfs.HfsApp;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.networkmodule.rx.YxSchedulers;
import com.allalix.utils.ToastUtils;
import com.allalix.yxrequest.ServiceCreator;
import com.allalix.yxrequest.wx.WxService;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Flowable;

/**
 * What the app asks of WeChat: following the official account, opening a mini program, opening
 * WeChat itself. Each first checks WeChat is installed ("请先安装微信" when not).
 */
public class WXUtil {
    /** Mini programs are opened in their released version. */
    public static final int MINI_PROGRAM_TYPE = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
    /** The template of the official account's subscribe message (a placeholder). */
    public static final String SUBSCRIBE_TEMPLATE_ID = "YOUR_SUBSCRIBE_TEMPLATE_ID";

    /** Reports the user's consent to the subscribe message to the server. */
    public static Flowable<YxHttpResult<Object>> reportSubscribe(SubscribeMessage.Resp resp) {
        Map<String, String> body = new HashMap<>();
        body.put("openId", resp.openId);
        body.put("templateId", resp.templateID);
        body.put("scene", String.valueOf(resp.scene));
        body.put("reserved", resp.reserved);
        return ServiceCreator.create(WxService.class).reportSubscribe(body).compose(YxSchedulers.ioToMain());
    }

    /** Asks WeChat to let the user follow the official account (answer in WXEntryActivity). */
    public static void followOfficialAccount(Context context, AttentionAccountFrom from) {
        subscribe(context, from.getScene(), from.name());
    }

    /** Asks WeChat to let the user follow the account the page names by its number. */
    public static void followAccount(Context context, int accountId) {
        subscribe(context, accountId, String.valueOf(accountId));
    }

    /** Opens the mini program originalId ("gh_..."), at path (may be empty), with extData (may be null). */
    public static void openMiniProgram(Context context, String originalId, String path, String extData, int type) {
        IWXAPI api = api(context);
        if (api == null) return;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId;
        req.path = path;
        req.extData = extData;
        req.miniprogramType = type;
        api.sendReq(req);
    }

    /** Brings WeChat to the front. */
    public static void openWeChat(Context context) {
        IWXAPI api = api(context);
        if (api != null) {
            api.openWXApp();
        }
    }

    private static void subscribe(Context context, int scene, String reserved) {
        IWXAPI api = api(context);
        if (api == null) return;
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = scene;
        req.templateID = SUBSCRIBE_TEMPLATE_ID;
        req.reserved = reserved;
        api.sendReq(req);
    }

    /** The app's WeChat API, or null (after telling the user) when WeChat is not installed. */
    public static IWXAPI api(Context context) {
        if (context == null) return null;
        IWXAPI api = WXAPIFactory.createWXAPI(context, HfsApp.getInstance().getWxId(), true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.show(context, "请先安装微信");
            return null;
        }
        api.registerApp(HfsApp.getInstance().getWxId());
        return api;
    }
}
