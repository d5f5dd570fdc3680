/*
 * Receives WeChat callbacks, which the SDK delivers to a class with this name in the app's wxapi
 * package. Each incoming intent goes to handleIntent, which calls onReq or onResp, and the
 * activity finishes after either. A message opened from WeChat is parsed as ad data and opened,
 * but only for a logged-in user. Auth responses become login, bind or follow-up login events
 * chosen by their state string. Confirmed subscriptions are logged, posted on EventBus and
 * reported to the server.
 */
package com.zenbelor.aicoach.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.allalix.hfs.HfsApp;
import com.allalix.hfs.ad.wxAd.enums.FromType;
import com.allalix.hfs.event.BindEvent;
import com.allalix.hfs.event.FdLoginEvent;
import com.allalix.hfs.event.LoginEvent;
import com.allalix.hfs.utils.UmengEvent;
import com.allalix.hfs.utils.WXUtil;
import com.allalix.networkmodule.rx.YxSubscriber;
import com.allalix.networkmodule.utils.JsonUtils;
import com.allalix.utils.ToastUtils;
import com.allalix.yxrequest.config.entity.AdData;


import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private final String logTag = "WXEntryActivity";
    private IWXAPI wxApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is created only once per activity instance, using the WeChat app id held by
        // HfsApp.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, HfsApp.getInstance().getWxId(), false);
        }
        try {
            // A malformed intent is logged and swallowed here so that onCreate still completes.
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in line with the callback being handled
        // now.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && baseReq instanceof ShowMessageFromWX.Req) {
            String extInfo = ((ShowMessageFromWX.Req) baseReq).message.messageExt;
            // When no user is logged in, the activity closes without opening anything.
            if (!HfsApp.isUserLogin()) {
                finish();
                return;
            }
            // Unparseable extInfo gives null, and then nothing is opened.
            AdData adData = JsonUtils.fromJson(extInfo, AdData.class);
            if (adData != null) {
                // The handler and its intent both depend on the ad data, and a null intent means
                // nothing is started.
                Intent intent = HfsApp.getInstance().getIntentHelp().getAdHandler(this, adData)
                        .getIntent(this, adData);
                if (intent != null) {
                    startActivityForResult(intent, 1000);
                }
            }
        }
        // The activity always finishes after a request, whether or not anything was opened.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH: {
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                // A failure only shows a toast, and processing continues to the state check below.
                if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
                    ToastUtils.show(getApplicationContext(), "授权失败");
                }
                if (resp == null || (TextUtils.isEmpty(resp.state))) {
                    break;
                }
                String state = resp.state;
                // The state string picks the event type; for example, a state equal to
                // WECHATE_BIND's value posts a BindEvent with the code. A state that matches none
                // of the three posts nothing.
                if (TextUtils.equals(state, FromType.WECHATE_LOGIN.getValue())) {
                    LoginEvent event = new LoginEvent();
                    event.setCode(resp.code);
                    EventBus.getDefault().post(event);
                } else if (TextUtils.equals(state, FromType.WECHATE_BIND.getValue())) {
                    BindEvent event = new BindEvent();
                    event.setCode(resp.code);
                    EventBus.getDefault().post(event);
                } else if (TextUtils.equals(state, FromType.WECHATE_FD_LOGIN.getValue())) {
                    FdLoginEvent event = new FdLoginEvent();
                    event.setCode(resp.code);
                    EventBus.getDefault().post(event);
                }
                break;
            }
            case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE: {
                SubscribeMessage.Resp resp = (SubscribeMessage.Resp) baseResp;
                // Only a "confirm" action is logged and reported; any other action is ignored.
                if (resp.action.equals("confirm")) { // 授权成功
                    UmengEvent.onEvent(this, HfsApp.getInstance().isStudentClient() ? "hfs_stu_wx_sq" : "hfs_par_wx_sq");
                    // Scene 400 selects one event name, and every other scene selects the other.
                    UmengEvent.onEvent(this, resp.scene == 400 ? "gzgzh_h5_sqcg_gz" : "gzgzh_h5_sqcg_cg");
                    EventBus.getDefault().post(resp);
                    // Subscribing is what starts the report request, and the result is not used.
                    WXUtil.reportSubscribe(resp)
                            .subscribeWith(YxSubscriber.create());
                }
                break;
            }
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                break;
            }
            default:
                break;
        }

        // The activity finishes after every response type, including ones that need no handling.
        finish();
    }
}
