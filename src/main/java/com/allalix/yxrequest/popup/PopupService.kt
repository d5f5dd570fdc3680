/*
 * Declares the home pop-up calls. One fetches the pop-up that is due; the other posts a
 * PopupRateReq with the stars given, and its answer's data is untyped (Any).
 */
package com.allalix.yxrequest.popup

import com.allalix.network.BaseUrl
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.yxrequest.popup.entity.Popup
import com.allalix.yxrequest.popup.entity.PopupRateReq
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

@BaseUrl(baseUrl = "https://api.example/")
interface PopupService {

    /** The home pop-up due for the user; each is given once. */
    @GET("/xdbx/popup")
    fun getPopup(): Flowable<YxHttpResult<Popup>>

    /**
     * Records the stars the user gave in a rating popup; the popup is not shown again.
     */
    @POST("/xdbx/popup/rate")
    fun postRate(@Body rateReq: PopupRateReq): Flowable<YxHttpResult<Any>>
}
