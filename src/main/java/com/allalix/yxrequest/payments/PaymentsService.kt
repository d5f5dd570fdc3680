/*
 * Paying starts here. An order is created from a VoSendPayReq, and its PaymentsResult either
 * reports that the order is already paid or carries the Alipay or WeChat arguments to hand on. The
 * balance call reads what the account holds; both calls emit their wrapped answer through a
 * Flowable.
 */
package com.allalix.yxrequest.payments

import com.allalix.network.BaseUrl
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.yxrequest.payments.entity.AccountBalance
import com.allalix.yxrequest.payments.entity.PaymentsResult
import com.allalix.yxrequest.payments.request.VoSendPayReq
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

@BaseUrl(baseUrl = "https://api.example/")
interface PaymentsService {

    /**
     * Creates an order for a good; the answer holds what the payment SDKs need, or paid when
     * study coins covered it.
     */
    @POST("/xdbx/payments/order")
    fun createOrder(@Body payReq: VoSendPayReq): Flowable<YxHttpResult<PaymentsResult>>

    /** What the logged-in account holds. */
    @GET("/xdbx/payments/balance")
    fun getAccountBalance(): Flowable<YxHttpResult<AccountBalance>>
}
