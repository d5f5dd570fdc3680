/*
 * Fetches the region tree from TikuService for the view set by attachView and passes it to
 * onRegionLoaded.
 */
package com.allalix.user.mine.presenter

import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSchedulers
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.yxrequest.ServiceCreator
import com.allalix.yxrequest.tikuApi.TikuService
import com.allalix.yxrequest.tikuApi.entity.ExamPaperCityFilter

/**
 * Loads the region tree (GET /xdbx/tiku/city-filter) for the attached view.
 */
class RGVPresenter {
    private var view: RGVContract.RegionView? = null

    fun attachView(view: RGVContract.RegionView) {
        this.view = view
    }

    fun loadRegions() {
        // Without an attached view nothing is requested.
        val v = view ?: return
        // The subscription goes to the view's addDisposable, so the view can end it.
        v.addDisposable(ServiceCreator.create(TikuService::class.java).getExamPaperCityFilter()
            .compose(YxSchedulers.ioToMain())
            .subscribeWith(object : YxSubscriber<YxHttpResult<ExamPaperCityFilter>>() {
                override fun onResult(result: YxHttpResult<ExamPaperCityFilter>) {
                    val data = result.data
                    // A success flag with null data counts as failure and shows the server's msg;
                    // a transport error only reaches YxSubscriber's log.
                    if (result.isSuccess && data != null) v.onRegionLoaded(data) else v.showToast(result.msg)
                }
            }))
    }
}
