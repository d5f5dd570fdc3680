/*
 * Fetches ads for three slots (float, banner and popup) through XdAdTask for the current user id.
 * The request runs off the main thread and the result is delivered on the main thread, then routed
 * to the matching show or empty callback on the view. Each subscription is handed to
 * view.addDisposable, so the view holds it. The progress indicator is dismissed in onResult and
 * again in doFinally, which also runs on error or disposal.
 */
package com.allalix.hfs.ad

import com.allalix.hfs.preference.UserInfoSPCache
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSchedulers
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.yxrequest.config.entity.AdData

class XdAdPresenter(val view: XdAdContract.View, private val adTask: XdAdTask = XdAdTask()) : XdAdContract.Presenter {
    /**
     * headPlaceId is the first argument of every getAdList call, and the second argument selects
     * the slot.
     */
    private val headPlaceId = "YOUR_AD_APP_ID"
    private val floatPlaceId = "YOUR_AD_PLACE_ID"
    private val bannerPlaceId = "YOUR_AD_PLACE_ID"
    private val popupPlaceId = "YOUR_POPUP_AD_PLACE_ID"

    /**
     * 获取广告数据
     */
    override fun loadFloatAds() {
        view.addDisposable(
                adTask.getAdList(headPlaceId, floatPlaceId, 0, 12, UserInfoSPCache.getUserId())
                        .compose(YxSchedulers.ioToMain())
                        .doFinally { view.dismissProgress() }
                        .subscribeWith(object : YxSubscriber<YxHttpResult<List<AdData>>>() {
                            override fun onResult(result: YxHttpResult<List<AdData>>) {
                                // A result that failed, has null data or has an empty list all
                                // lead to showFloatEmpty. For example, a successful response with
                                // an empty list shows the empty state.
                                if (result.isSuccess && result.data != null && result.data!!.isNotEmpty()) {
                                    view.showFloatAds(result.data!!)
                                } else {
                                    view.showFloatEmpty()
                                }
                                view.dismissProgress()
                            }
                        })
        )
    }

    override fun loadBannerAds() {
        view.addDisposable(
                adTask.getAdList(headPlaceId, bannerPlaceId, 0, 12, UserInfoSPCache.getUserId())
                        .compose(YxSchedulers.ioToMain())
                        .doFinally { view.dismissProgress() }
                        .subscribeWith(object : YxSubscriber<YxHttpResult<List<AdData>>>() {
                            override fun onResult(result: YxHttpResult<List<AdData>>) {
                                if (result.isSuccess && result.data != null && result.data!!.isNotEmpty()) {
                                    // Same success, non-null and non-empty check as the float
                                    // slot, routed to the banner callbacks.
                                    view.showBannerAds(result.data!!)
                                } else {
                                    view.showBannerEmpty()
                                }
                                view.dismissProgress()
                            }
                        })
        )
    }

    override fun loadPopupAds() {
        view.addDisposable(
                adTask.getAdList(headPlaceId, popupPlaceId, 0, 1, UserInfoSPCache.getUserId())
                        .compose(YxSchedulers.ioToMain())
                        .doFinally { view.dismissProgress() }
                        .subscribeWith(object : YxSubscriber<YxHttpResult<List<AdData>>>() {
                            override fun onResult(result: YxHttpResult<List<AdData>>) {
                                if (result.isSuccess && result.data != null && result.data!!.isNotEmpty()) {
                                    view.showPopupAds(result.data!!)
                                } else {
                                    view.showPopupEmpty()
                                }
                                view.dismissProgress()
                            }
                        })
        )
    }
}
