/*
 * Defines the contract between the ad presenter and its screen. The presenter exposes one loader
 * per ad slot, and the view receives either a non-empty ad list or an empty signal for that slot.
 */
package com.allalix.hfs.ad

import com.allalix.hfs.base.BaseView
import com.allalix.yxrequest.config.entity.AdData

interface XdAdContract {

    interface Presenter {
        fun loadBannerAds()
        fun loadFloatAds()
        fun loadPopupAds()
    }

    interface View : BaseView {
        /**
         * 展示广告数据
         */
        fun showFloatAds(adds: List<AdData>)

        /**
         * 展示广告数据
         */
        fun showBannerAds(adds: List<AdData>)

        /**
         * 展示广告数据
         */
        fun showPopupAds(adds: List<AdData>)

        fun showBannerEmpty()

        /**
         * Only this empty callback has a default body, so views may ignore an empty float slot but
         * must implement the banner and popup ones.
         */
        fun showFloatEmpty() {}

        fun showPopupEmpty()
    }
}
