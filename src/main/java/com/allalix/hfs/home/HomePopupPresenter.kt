/*
 * Subscribes to task.popup on loadPopup and hands the subscription to the view so it ends with the
 * screen. The reply goes to exactly one view method, chosen by the when below.
 */
package com.allalix.hfs.home

import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSchedulers
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.yxrequest.popup.entity.Popup

/**
 * Asks for the pop-up due on the home screen and hands it to the view by its type.
 */
class HomePopupPresenter(
    private val view: HomePopupContract.View,
    private val task: HomePopupTask
) : HomePopupContract.Presenter {
    override fun loadPopup() {
        view.addDisposable(
            task.popup.compose(YxSchedulers.ioToMain())
                .subscribeWith(object : YxSubscriber<YxHttpResult<Popup>>() {
                    override fun onResult(result: YxHttpResult<Popup>) {
                        val popup = result.data
                        when {
                            // Checked first, so a failed or empty reply never reaches the type
                            // tests. Example: a success with type "rating" calls showRatingDialog,
                            // and a null or any other type falls to showPopup.
                            !result.isSuccess || popup == null -> view.onPopupEmpty()
                            popup.type == "rating" -> view.showRatingDialog(popup)
                            popup.type == "activity" -> view.showActivityPopup(popup)
                            else -> view.showPopup(popup)
                        }
                    }
                })
        )
    }
}
