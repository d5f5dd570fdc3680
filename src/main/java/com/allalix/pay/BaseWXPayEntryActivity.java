/*
 * Receives WeChat callbacks through the SDK's handleIntent, which calls onReq or onResp on this
 * activity; pay results go to PayIml.onWxPayResp, and every path closes the screen.
 */
package com.allalix.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.allalix.hfs.HfsApp;
import com.allalix.hfs.api.PayIml;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Where WeChat Pay answers: the result goes to the payment waiting for it, then the screen closes. */
public class BaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, HfsApp.getInstance().getWxId(), false);
        // An intent the SDK doesn't handle would leave an empty screen, so it closes at once.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when this instance is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are forwarded, with their errCode; other response types are dropped.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayIml.onWxPayResp(baseResp.errCode);
        }
        finish();
    }
}
