/*
 * Asks HomeConfigsTask for the student's current study room and passes the answer to the view as a
 * room or null. The subscription goes to view.addDisposable.
 */
package com.allalix.hfs.home

import com.allalix.hfs.feed.HomeConfigsTask
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSchedulers
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.yxrequest.studyRoom.entity.StudyRoomBean

class MainStudyingPresenter(
    private val view: MainStudyingContract.View,
    private val task: HomeConfigsTask
) : MainStudyingContract.Presenter {
    override fun checkStudyingRoom() {
        view.addDisposable(
            task.getStudyRoom()
                .compose(YxSchedulers.ioToMain())
                .subscribeWith(object : YxSubscriber<YxHttpResult<StudyRoomBean>>() {
                    override fun onResult(result: YxHttpResult<StudyRoomBean>) {
                        // An unsuccessful result is passed on as null too, the same value the view
                        // gets when there is no room.
                        view.onStudyRoomLoaded(if (result.isSuccess) result.data else null)
                    }
                })
        )
    }
}
