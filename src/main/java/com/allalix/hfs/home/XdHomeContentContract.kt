/*
 * Declares what the native home screen's presenter loads and what its view shows.
 * XdHomeContentPresenter pairs each load call with one or two show calls, and calls finishRefresh
 * when a request fails.
 */
package com.allalix.hfs.home

import com.allalix.hfs.base.BaseView
import com.allalix.yxrequest.achievement.entity.Achievement
import com.allalix.yxrequest.achievement.entity.SubjectInfo
import com.allalix.yxrequest.english.entity.EnglishPlan
import com.allalix.yxrequest.home.HomeConfigs
import com.allalix.yxrequest.homepage.entity.FamousWord
import com.allalix.yxrequest.homepage.entity.LearnTime
import com.allalix.yxrequest.studyRoom.entity.StudyRoomBean
import com.allalix.yxrequest.system.entity.ModuleFunctionData
import com.allalix.yxrequest.workplan.entity.ScheduleBean

/**
 * The native home screen's sections.
 */
interface XdHomeContentContract {

    interface Presenter {
        fun loadLearnTime()
        fun loadFamousWord()
        fun loadEnglishPlan()
        fun loadWorkPlan()
        fun loadStudyRooms()
        fun loadLastExam()
        fun loadSubjectInfos()
        fun loadHomeFunctions()
        fun checkStudyingRoom()
    }

    interface View : BaseView {
        /**
         * Called when the work plan request succeeds with no data at all. A plan with an empty
         * list goes to showWorkPlan instead.
         */
        fun showNoWorkPlan()
        /**
         * Called when the server's feature list is null or empty, in place of updateFunctions.
         */
        fun showDefaultFeatures()
        fun showWorkPlan(scheduleList: MutableList<ScheduleBean>)
        fun showLastExam(list: MutableList<Achievement>)
        fun showSubjectInfos(subjects: MutableList<SubjectInfo>)
        fun showHomeConfigs(config: HomeConfigs)
        fun showEnglishPlan(plan: EnglishPlan)
        fun showLearnTime(learnTime: LearnTime)
        fun showFamousWord(famousWord: FamousWord)
        fun showStudyRooms(roomList: MutableList<StudyRoomBean>)
        fun finishRefresh()
        fun reloadHomeContent()
        fun updateFunctions(functions: List<ModuleFunctionData>)
        /**
         * XdHomeContentPresenter calls this only when the room has a non-empty roomId.
         */
        fun enterStudyRoom(bean: StudyRoomBean?)
        fun backToMainHome()
    }
}
