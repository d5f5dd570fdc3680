/*
 * Each loadX method picks a request and a callback and passes both to load. load schedules the
 * request, hands its subscription to view.addDisposable, and calls the callback only for a
 * successful result.
 */
package com.allalix.hfs.home

import com.allalix.hfs.feed.HomeConfigsTask
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSchedulers
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.yxrequest.ServiceCreator
import com.allalix.yxrequest.achievement.AchievementService
import io.reactivex.Flowable

/**
 * Loads each section of the native home screen; a failed request only ends the pull-to-refresh.
 */
class XdHomeContentPresenter(
    private val view: XdHomeContentContract.View,
    private val task: HomeConfigsTask
) : XdHomeContentContract.Presenter {

    /**
     * This is the shared path of every section. An unsuccessful result or an error calls
     * finishRefresh and skips onResult. A successful one calls onResult and does not call
     * finishRefresh here.
     */
    private fun <T> load(request: Flowable<YxHttpResult<T>>, onResult: (YxHttpResult<T>) -> Unit) {
        view.addDisposable(
            request.compose(YxSchedulers.ioToMain())
                .subscribeWith(object : YxSubscriber<YxHttpResult<T>>() {
                    override fun onResult(result: YxHttpResult<T>) {
                        // isSuccess is the only gate: a successful result reaches onResult even
                        // when its data is null, and each callback handles that case itself.
                        if (result.isSuccess) onResult(result) else view.finishRefresh()
                    }

                    override fun onError(t: Throwable) {
                        // Runs YxSubscriber's own onError first, then ends the refresh.
                        super.onError(t)
                        view.finishRefresh()
                    }
                })
        )
    }

    /**
     * This is a getter with no backing field, so every read calls ServiceCreator.create again.
     */
    private val achievements get() = ServiceCreator.create(AchievementService::class.java)

    /**
     * A successful result with null data shows nothing; the same holds for the famous word and the
     * English plan.
     */
    override fun loadLearnTime() = load(task.learnTime) { r -> r.data?.let { view.showLearnTime(it) } }

    override fun loadFamousWord() = load(task.famousWord) { r -> r.data?.let { view.showFamousWord(it) } }

    override fun loadEnglishPlan() = load(task.englishPlan) { r -> r.data?.let { view.showEnglishPlan(it) } }

    /** No data is no plan at all; an empty list is a plan without tasks today. */
    override fun loadWorkPlan() = load(task.workPlan) { r ->
        r.data?.let { view.showWorkPlan(it.toMutableList()) } ?: view.showNoWorkPlan()
    }

    /**
     * orEmpty turns null data into an empty list, so showStudyRooms always gets a new mutable list
     * and never null.
     */
    override fun loadStudyRooms() = load(task.studyRooms) { r -> view.showStudyRooms(r.data.orEmpty().toMutableList()) }

    /** The latest exam only. */
    override fun loadLastExam() = load(achievements.listAchievements(1)) { r -> view.showLastExam(r.data.orEmpty().toMutableList()) }

    /**
     * As with the study rooms, null data reaches showSubjectInfos as an empty list.
     */
    override fun loadSubjectInfos() = load(achievements.listSubjects()) { r -> view.showSubjectInfos(r.data.orEmpty().toMutableList()) }

    /** The server's feature entries, or the default grid when it names none. */
    override fun loadHomeFunctions() = load(task.homeFunctions) { r ->
        if (r.data.isNullOrEmpty()) view.showDefaultFeatures() else view.updateFunctions(r.data!!)
    }

    /** Enters the study room the student is in, if any. */
    override fun checkStudyingRoom() = load(task.studyRoom) { r ->
        if (!r.data?.roomId.isNullOrEmpty()) view.enterStudyRoom(r.data)
    }
}
