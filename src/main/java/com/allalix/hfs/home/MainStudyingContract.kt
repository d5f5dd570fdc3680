/*
 * Pairs a view that receives the room the student is studying in with a presenter that asks for
 * it; MainStudyingPresenter implements this presenter.
 */
package com.allalix.hfs.home

import com.allalix.hfs.base.BaseView
import com.allalix.yxrequest.studyRoom.entity.StudyRoomBean

/**
 * The main screen and the study room the student is in.
 */
interface MainStudyingContract {
    interface View : BaseView {
        /** The room the student is in now, or null. */
        fun onStudyRoomLoaded(bean: StudyRoomBean?)
    }

    interface Presenter {
        fun checkStudyingRoom()
    }
}
