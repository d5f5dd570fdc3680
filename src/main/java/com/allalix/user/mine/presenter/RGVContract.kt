/*
 * Contract for the region picker view: it receives the loaded region tree and, after a submit, the
 * region chosen, which may be null.
 */
package com.allalix.user.mine.presenter

import com.allalix.hfs.base.BaseView
import com.allalix.yxrequest.tikuApi.entity.ExamPaperCityFilter
import com.allalix.yxrequest.tikuApi.request.BaseBookProfileReq

/**
 * The region picker: the region tree from the server.
 */
interface RGVContract {
    interface RegionView : BaseView {
        fun onRegionLoaded(filter: ExamPaperCityFilter)

        fun onRegionSubmitted(region: BaseBookProfileReq?)
    }
}
