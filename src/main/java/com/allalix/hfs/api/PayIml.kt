/*
 * Callers first set the outcome blocks with the fluent setters, then start one payment. Alipay
 * runs payV2 off the main thread and maps its resultStatus string. WeChat Pay goes out through
 * sendReq, and its answer arrives later through onWxPayResp, which finds this object through the
 * static pendingWxPay. Only one WeChat payment can be pending at a time, because a second call
 * replaces the first.
 */
package com.allalix.hfs.api

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.allalix.hfs.HfsApp
import com.allalix.hfs.base.BaseView
import com.allalix.networkmodule.rx.YxSchedulers
import com.allalix.utils.ToastUtils
import com.allalix.yxrequest.payments.entity.PaymentsResult
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Flowable

/**
 * Pays an order through Alipay or WeChat Pay and tells the outcome: success, cancel, or fail with
 * the SDK's code. Outcomes arrive on the main thread.
 */
class PayIml {
    private var success: (() -> Unit)? = null
    private var cancel: (() -> Unit)? = null
    private var fail: ((Int) -> Unit)? = null

    fun onSuccess(block: () -> Unit): PayIml = apply { success = block }

    fun onCancel(block: () -> Unit): PayIml = apply { cancel = block }

    fun onFail(block: (Int) -> Unit): PayIml = apply { fail = block }

    /** Pays the Alipay order string (from the server) in the Alipay SDK. */
    fun aliPay(orderInfo: String, activity: Activity) {
        // payV2 blocks until Alipay returns, so it runs inside fromCallable on the IO side. Any
        // other status reaches fail as a number, so "4000" fails with 4000, and a missing or
        // non-numeric status fails with -1.
        val d = Flowable.fromCallable { PayTask(activity).payV2(orderInfo, true) }
            .compose(YxSchedulers.ioToMain())
            .subscribe({ result ->
                when (val status = result["resultStatus"]) {
                    ALIPAY_SUCCESS -> success?.invoke()
                    ALIPAY_CANCEL -> cancel?.invoke()
                    else -> fail?.invoke(status?.toIntOrNull() ?: -1)
                }
            }, { fail?.invoke(-1) })
        (activity as? BaseView)?.addDisposable(d)
    }

    /**
     * Sends the WeChat Pay request the server prepared; WeChat answers through the app's
     * WXPayEntryActivity, which hands the code to onWxPayResp.
     */
    fun wxPay(result: PaymentsResult, activity: Activity) {
        // The server's appid is used when present; the app's registered WeChat id is used only
        // when it is null.
        val appId = result.appid ?: HfsApp.getInstance().wxId
        val api = WXAPIFactory.createWXAPI(activity, appId, true)
        // Without WeChat installed, the user is told and fail gets -1 at once.
        if (!api.isWXAppInstalled) {
            ToastUtils.show(activity, "请先安装微信")
            fail?.invoke(-1)
            return
        }
        api.registerApp(appId)
        val req = PayReq().apply {
            this.appId = appId
            partnerId = result.partnerid
            prepayId = result.prepayid
            nonceStr = result.noncestr
            timeStamp = result.timestamp
            // "Sign=WXPay" is used as the package value when the server sends none.
            packageValue = result.packageValue ?: "Sign=WXPay"
            sign = result.sign
        }
        // Set before sendReq so the object can already be found when WeChat answers. It is cleared
        // again when sending fails, so a later answer does not reach a payment that never started.
        pendingWxPay = this
        if (!api.sendReq(req)) {
            pendingWxPay = null
            fail?.invoke(-1)
        }
    }

    companion object {
        const val ALIPAY_SUCCESS = "9000"
        const val ALIPAY_CANCEL = "6001"
        private var pendingWxPay: PayIml? = null

        /** The WeChat Pay answer (BaseResp.errCode): 0 paid, -2 cancelled, anything else failed. */
        @JvmStatic
        fun onWxPayResp(errCode: Int) {
            // The pending payment is cleared before dispatching, so a repeated answer is ignored,
            // and an answer with nothing pending is dropped.
            val pay = pendingWxPay ?: return
            pendingWxPay = null
            when (errCode) {
                BaseResp.ErrCode.ERR_OK -> pay.success?.invoke()
                BaseResp.ErrCode.ERR_USER_CANCEL -> pay.cancel?.invoke()
                else -> pay.fail?.invoke(errCode)
            }
        }
    }
}
