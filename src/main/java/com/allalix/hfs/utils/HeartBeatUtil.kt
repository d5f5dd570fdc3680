/*
 * Runs a heartbeat that refreshes the home configs and the module config, then posts a
 * HeartBeatEvent over EventBus. startTime creates a Timer that ticks every period ms, starting at
 * once, and it also fires one beat right away. The task adds up only unpaused ticks and beats when
 * they reach interval seconds. pause, resume and stop share the paused, started and counter state
 * with the task. stop resets this state so a later startTime can begin again.
 */
package com.allalix.hfs.utils

import com.alibaba.android.arouter.launcher.ARouter
import com.allalix.hfs.base.BaseView
import com.allalix.hfs.event.HeartBeatEvent
import org.greenrobot.eventbus.EventBus
import com.allalix.hfs.feed.HomeConfigsTask
import com.allalix.hfs.preference.UserInfoSPCache
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSchedulers
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.yxrequest.config.entity.ModuleConfig
import com.allalix.yxrequest.enums.PadModuleEnum
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask

/**
 * 心跳接口工具类，拉取moduleConfig和通知服务器
 */

object HeartBeatUtil {

    /**
     * Beat spacing in seconds. With period 1000, the task must count 60 unpaused ticks (60 × 1000
     * = 60000 ms) before it beats.
     */
    private var interval = 60// seconds

    private var period = 1000L
    private val tag = "HeartBeatUtil"

    private var heartBeatTimer: Timer? = null
    private var heartBeatTask: TimerTask? = null

    /**
     * Unpaused milliseconds counted since the last beat. Each beat resets it to 0, and so does
     * stop.
     */
    private var lastBeatTime: Long = 0L

    /**
     * View used for every beat. It is kept from the first startTime call and cleared only by stop.
     */
    private var view: BaseView? = null

    /**
     * Set by pause and cleared by resume only once started is true. Neither startTime nor stop
     * resets it, so a pause taken before startTime keeps the counter frozen.
     */
    private var paused = false

    private var started = false

    private fun heartBeat(view: BaseView?) {
        val currentModule = UserInfoSPCache.getCurrentModule()

        "当前模块= $currentModule".d(tag)
        // With a null view, nothing is requested here or in updateModuleConfig, yet the
        // HeartBeatEvent below is still posted. The home-configs result is ignored.
        view?.addDisposable(
            HomeConfigsTask()
                .requestHomeConfigs(currentModule)
                .compose(YxSchedulers.ioToMain())
                .doFinally {
                    view.dismissProgress()
                }
                .subscribeWith(object : YxSubscriber<YxHttpResult<*>>() {
                    override fun onResult(result: YxHttpResult<*>) {
                    }
                })
        )

        updateModuleConfig(view)
        EventBus.getDefault().post(HeartBeatEvent())
    }

    private fun updateModuleConfig(view: BaseView?) {
        view?.addDisposable(
            HomeConfigsTask()
                .requestModuleConfig()
                .compose(YxSchedulers.ioToMain())
                .doFinally {
                    view.dismissProgress()
                }
                .subscribeWith(object : YxSubscriber<YxHttpResult<ModuleConfig>>() {
                    override fun onResult(result: YxHttpResult<ModuleConfig>) {
                        if (result.isSuccess()&& result.data!=null) {
                            UserInfoSPCache.saveModuleConfig(result.data!!)
                            // The availability check reads the config saved just above. The dialog
                            // opens only when the current module is MODULE_ZXS and that entry has
                            // canuse false. Its confirm action routes to the pad main activity
                            // with launch_tab_key 0.
                            if(UserInfoSPCache.getCurrentModule()==PadModuleEnum.MODULE_ZXS.module &&
                                !ModuleCheckUtil.isModuleAvailable(PadModuleEnum.MODULE_ZXS.module)){
                                ModuleCheckUtil.showUnavailableDialog(
                                    PadModuleEnum.MODULE_ZXS.module,//只有自修室可以在心跳接口里检查
                                    view,
                                    positiveAction = {
                                        ARouter.getInstance().build("/app/padMainActivity")
                                                .withInt("launch_tab_key",0)
                                                .navigation()
                                    },
                                    cancelAction = {}
                                )

                            }

                        }
                    }
                })
        )
    }


    fun startTime(view: BaseView?) {
        if (heartBeatTimer == null) {
            heartBeatTimer = Timer()
            if (HeartBeatUtil.view == null) {
                HeartBeatUtil.view = view
            }

            if (heartBeatTask == null) {
                // 每隔 interval 秒发送一次心跳，暂停时不计时
                heartBeatTask = object : TimerTask() {
                    // Runs on the Timer thread every period ms. Ticks while paused are dropped
                    // rather than counted, so pausing delays the next beat by the paused time.
                    override fun run() {
                        if (paused) {
                            return
                        }
                        lastBeatTime += period
                        if (lastBeatTime >= interval * 1000L) {
                            lastBeatTime = 0L
                            heartBeat(HeartBeatUtil.view)
                        }
                    }
                }
                // Fires the first beat immediately, before the timer's first tick adds to the
                // counter.
                heartBeat(HeartBeatUtil.view)
            }
            heartBeatTimer?.schedule(heartBeatTask, 0, period)
            started = true
        }
    }

    fun requestConfig(view: BaseView?) {
        val currentModule = UserInfoSPCache.getCurrentModule()
        // Fetches the home configs once on the io scheduler. It does not switch back to the main
        // thread, dismiss progress or read the result.
        view?.addDisposable(
            HomeConfigsTask().requestHomeConfigs(currentModule)
                .subscribeOn(Schedulers.io()).subscribe()
        )

    }

    fun pause() {
        paused = true
    }

    fun resume() {
        if (started) {
            paused = false
        }
    }

    /**
     * Cancels the timer and clears the task, counter, view and started flag. A later startTime
     * then builds a fresh timer and beats at once.
     */
    fun stop() {
        heartBeatTimer?.cancel()
        heartBeatTimer = null
        heartBeatTask = null
        lastBeatTime = 0L
        view = null
        started = false
    }
}
