/*
 * pay can mark payReq for study coins, then shows progress and creates the order. The reply leads
 * to an error toast, to onPaid for an order that is already paid, or to choosePayment. Both there
 * and after a paid PayIml outcome, onPaid is the single exit for a completed purchase. The
 * subscription is tied to the activity when it is a BaseView.
 */
package com.allalix.hfs.fudao

import android.app.Activity
import com.allalix.hfs.api.PayIml
import com.allalix.hfs.base.BaseActivity
import com.allalix.hfs.base.BaseView
import com.allalix.hfs.membercenter.enums.UseStudyCoin
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSchedulers
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.utils.ToastUtils
import com.allalix.yxdnaui.dialog2a
import com.allalix.yxrequest.ServiceCreator
import com.allalix.yxrequest.payments.PaymentsService
import com.allalix.yxrequest.payments.entity.PaymentsResult
import com.allalix.yxrequest.payments.request.VoSendPayReq
import java.util.Locale

/**
 * Buys a good: creates the order on the server, lets the user pick Alipay or WeChat Pay for what
 * is left to pay (price shown), and runs onPaid once it is paid.
 */
class PayHelper(
    private val activity: Activity,
    private val payReq: VoSendPayReq,
    private val price: Float,
    private val onPaid: () -> Unit
) {

    /** canUseCoin: the user's study coins may pay first. */
    fun pay(canUseCoin: Boolean) {
        // payReq is changed in place and never reset here, so on the same helper a later
        // pay(false) still carries the coin setting from an earlier pay(true).
        if (canUseCoin) payReq.useStudyCoin = UseStudyCoin.Use.value
        (activity as? BaseActivity)?.showProgress("正在创建订单...")
        val d = ServiceCreator.create(PaymentsService::class.java).createOrder(payReq)
            .compose(YxSchedulers.ioToMain())
            .doFinally { (activity as? BaseView)?.dismissProgress() }
            .subscribeWith(object : YxSubscriber<YxHttpResult<PaymentsResult>>() {
                override fun onResult(result: YxHttpResult<PaymentsResult>) {
                    val order = result.data
                    when {
                        // A non-zero code or a missing order ends here, with the server's msg or a
                        // fallback text.
                        result.code != 0 || order == null -> ToastUtils.show(activity, result.msg ?: "创建订单失败")
                        // An order the server reports as paid skips the dialog and completes at
                        // once.
                        order.paid -> onPaid()
                        else -> choosePayment(order)
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    ToastUtils.show(activity, "网络异常，请稍后重试")
                }
            })
        (activity as? BaseView)?.addDisposable(d)
    }

    private fun choosePayment(order: PaymentsResult) {
        // Showing a dialog on a closing activity can fail, so a reply that arrives after the user
        // left is dropped.
        if (activity.isFinishing) return
        // Prefers the server's price and falls back to the constructor price when it is 0 or less;
        // for example, order.price 0 with price 19.9 shows ¥19.90.
        val amount = if (order.price > 0f) order.price else price
        dialog2a(activity) {
            setDialogTitle("选择支付方式")
            // Locale.ROOT keeps the decimal point a dot on any device locale.
            setContent(String.format(Locale.ROOT, "需支付 ¥%.2f", amount))
            positiveButton("支付宝支付", true) {
                val arg = order.alipayArg
                // With no Alipay argument only a toast is shown and no payment starts; every tap
                // builds a new PayIml.
                if (arg.isNullOrEmpty()) ToastUtils.show(activity, "暂不支持支付宝支付") else payIml().aliPay(arg, activity)
            }
            positiveButton("微信支付", true) { payIml().wxPay(order, activity) }
            negativeButton("取消", true) { }
        }.show()
    }

    private fun payIml(): PayIml = PayIml()
        .onSuccess { onPaid() }
        .onCancel { ToastUtils.show(activity, "支付已取消") }
        .onFail { ToastUtils.show(activity, "支付失败") }
}
