/*
 * Runs a pad home screen whose bottom tabs swap fragments inside fl_content and recolour the tab
 * bar and status bar for each tab. Clicks go through selectTab, which first checks module config
 * for the study-room tab and then calls showTab. showTab saves the tab, requests config, hides the
 * current fragment, and shows or lazily adds the target. Study-room state is checked on create, on
 * resume and on each HeartBeatEvent while this activity is on top; MainStudyingPresenter answers
 * through onStudyRoomLoaded. A main-looper handler calls showSyPop at the start of every clock
 * hour until onDestroy removes the task.
 */
package com.zenbelor.aicoach.homepage

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.widget.RelativeLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.zenbelor.aicoach.R
import com.zenbelor.aicoach.widget.TabView
import com.allalix.hfs.Constants
import com.allalix.hfs.base.BaseActivity
import com.allalix.hfs.event.HeartBeatEvent
import com.allalix.hfs.feed.HomeConfigsTask
import com.allalix.hfs.home.MainStudyingContract
import com.allalix.hfs.home.MainStudyingPresenter
import com.allalix.hfs.preference.UserInfoSPCache
import com.allalix.hfs.utils.AppTypeUtil
import com.allalix.hfs.utils.HeartBeatUtil
import com.allalix.hfs.utils.ModuleCheckUtil
import com.allalix.yxrequest.enums.PadModuleEnum
import com.allalix.yxrequest.studyRoom.entity.StudyRoomBean
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * ARouter registers this activity under the path string, so it can be started by path.
 */
@Route(path = "/app/padMainActivity")
class PadMainActivity : BaseMainActivity(), MainStudyingContract.View {

    /**
     * Tab indices used alongside TAB_HOME and TAB_MINE; showTab has no branch for TAB_RESERVED, so
     * it falls to the home branch.
     */
    companion object {
        /**
         * tab: 错题管家
         */
        const val TAB_CT_MANAGER = 2

        /**
         * tab: 预留
         */
        const val TAB_RESERVED = 3

        /**
         * tab: 自习室
         */
        const val TAB_ZXS = 4
    }

    /**
     * Assigned in initTabViews, which must run before bindTabClicks or showTab touch them, or the
     * lateinit access throws.
     */
    private lateinit var tabHome: TabView
    private lateinit var tabMine: TabView
    private lateinit var tabZxs: TabView
    private lateinit var tabCtManager : TabView

    /**
     * Created on the first visit to its tab, then hidden and shown rather than recreated, so its
     * state survives tab switches.
     */
    private var roomFragment: RoomFragment? = null

    private var wrongBookFragment: WrongBookFragment? = null

    private var studyingPresenter: MainStudyingPresenter? = null

    /**
     * Kept as a field so onDestroy can remove the same Runnable instance that was posted.
     */
    private var hourlyRefreshTask: Runnable? = null

    /**
     * Set by openStudyRoom; onStudyRoomLoaded reads it to decide between opening the room and
     * clearing the flag.
     */
    private var studyRoomOpened = false

    private val hourlyRefreshHandler = Handler(Looper.getMainLooper())

    private fun showTab(index: Int) {
        UserInfoSPCache.setCurrentTab(index)
        HeartBeatUtil.requestConfig(this)
        // Only currentTabIndex is clamped; the raw index is cached and matched below, so -1 is
        // saved as -1, highlights no tab and shows home through the else branch.
        val targetTab = if (index < 0) 0 else index
        currentTabIndex = targetTab
        // At most one tab view is highlighted; an index such as TAB_RESERVED highlights none.
        tabHome.setTabSelected(index == TAB_HOME)
        tabMine.setTabSelected(index == TAB_MINE)
        tabCtManager.setTabSelected(index == TAB_CT_MANAGER)
        tabZxs.setTabSelected(index == TAB_ZXS)
        when (index) {
            TAB_HOME -> {
                llBottomTabs.setBackgroundColor(Color.parseColor("#feefc7"))
                immersionBar.statusBarColorInt(Color.parseColor("#fdeac5")).init()
                showHomeFragment()
            }
            TAB_MINE -> {
                llBottomTabs.setBackgroundColor(Color.parseColor("#f5f5f5"))
                immersionBar.statusBarColorInt(Color.parseColor("#ffecd9")).init()
                showMineFragment()
            }
            TAB_CT_MANAGER -> {
                llBottomTabs.setBackgroundColor(Color.parseColor("#ffffff"))
                immersionBar.statusBarColorInt(Color.parseColor("#ffe5ca")).init()
                val ft = supportFragmentManager.beginTransaction()
                val current = currentFragment
                // Skipping the hide when the target is already current keeps a repeat tap from
                // hiding the fragment that is about to be shown.
                if (current != null && current != wrongBookFragment) ft.hide(current)
                // The fragment is added with a tag on the first visit only; after that the cached
                // instance is shown.
                if (wrongBookFragment == null) {
                    wrongBookFragment = WrongBookFragment()
                    ft.add(R.id.fl_content, wrongBookFragment!!, "WrongBookFragment")
                } else {
                    ft.show(wrongBookFragment!!)
                }
                // currentFragment is updated before commit, which runs asynchronously, so the next
                // switch hides this fragment.
                currentFragment = wrongBookFragment
                ft.commit()
            }
            TAB_ZXS -> {
                llBottomTabs.setBackgroundColor(Color.parseColor("#fff9f0"))
                immersionBar.statusBarColorInt(Color.parseColor("#FFEAD5")).init()
                val ft = supportFragmentManager.beginTransaction()
                val current = currentFragment
                if (current != null && current != roomFragment) ft.hide(current)
                if (roomFragment == null) {
                    roomFragment = RoomFragment()
                    ft.add(R.id.fl_content, roomFragment!!, "RoomFragment")
                } else {
                    ft.show(roomFragment!!)
                }
                currentFragment = roomFragment
                ft.commit()
            }
            else -> {
                llBottomTabs.setBackgroundColor(Color.parseColor("#feefc7"))
                immersionBar.statusBarColorInt(Color.parseColor("#fdeac5")).init()
                showHomeFragment()
            }
        }
    }

    @SuppressLint("CommitTransaction")
    private fun selectTab(index: Int) {
        // Only the study-room tab is gated by the module check; each callback switches tabs only
        // when given true.
        if (index == TAB_ZXS) {
            ModuleCheckUtil.getModuleConfigAndCheck(
                PadModuleEnum.MODULE_ZXS.module,
                this,
                {
                    if (it) showTab(index)
                },
                {
                    if (it) {
                        showTab(index)
                    }
                }
            )
        } else {
            showTab(index)
        }
    }

    private fun checkStudyRoomIfUsable() {
        val appType = AppTypeUtil.getAppType(this)
        // The study room is checked only when getAppType returns 2 and the cached module entry has
        // canuse true; a missing entry or a null canuse skips it.
        if (appType == 2) {
            val moduleConfig = UserInfoSPCache.getModuleConfig()

            val moduleInfo = ModuleCheckUtil.findModuleInfo(PadModuleEnum.MODULE_ZXS.module, moduleConfig)
            if (moduleInfo?.canuse == true) {
                loadStudyingRoom()
            }
        }
    }

    private fun loadStudyingRoom() {
        // One presenter is created and reused across every check.
        if (studyingPresenter == null) {
            studyingPresenter = MainStudyingPresenter(this, HomeConfigsTask())
        }
        studyingPresenter?.checkStudyingRoom()
    }

    private fun bindTabClicks() {
        tabHome.setOnClickListener { selectTab(TAB_HOME) }
        tabMine.setOnClickListener { selectTab(TAB_MINE) }
        tabZxs.setOnClickListener { selectTab(TAB_ZXS) }
        tabCtManager.setOnClickListener { selectTab(TAB_CT_MANAGER) }
    }

    private fun initTabViews() {
        tabHome = findViewById(R.id.tabHome)
        tabZxs = findViewById(R.id.tabZxs)
        tabMine = findViewById(R.id.tabMine)
        tabCtManager = findViewById(R.id.tabCtManager)
        val rlRoot = findViewById<RelativeLayout>(R.id.rlRoot)
        rlRoot.setBackgroundColor(Color.parseColor("#FEEFC7"))
    }

    /**
     * Delay to the next whole hour: at 14:37:20.500 the calendar becomes 15:00:00.000, giving
     * about 1,359,500 ms; at exactly 14:00:00.000 it gives 3,600,000 ms.
     */
    private fun scheduleHourlyRefresh() {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.HOUR_OF_DAY, 1)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val delay = calendar.timeInMillis - System.currentTimeMillis()
        // Posts only after startHourlyRefresh has assigned the task.
        hourlyRefreshTask?.let { hourlyRefreshHandler.postDelayed(it, delay) }
    }

    private fun startHourlyRefresh() {
        // Each run reschedules itself, which keeps the hourly chain going.
        hourlyRefreshTask = Runnable {
            showSyPop()
            scheduleHourlyRefresh()
        }
        scheduleHourlyRefresh()
    }

    override fun onStudyRoomLoaded(bean: StudyRoomBean?) {
        // A room opens only when the bean has a roomId and the flag is false; any other result
        // clears the flag.
        if (bean?.roomId != null && !studyRoomOpened) {
            openStudyRoom(true, bean)
        } else {
            studyRoomOpened = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun heartBeat(heartBeatEvent: HeartBeatEvent?) {
        // Heartbeats are handled only while the top activity's simple class name contains
        // PadMainActivity.
        val topActivity = BaseActivity.getTopActivity()
        val simpleName = topActivity.javaClass.simpleName
        if (simpleName.contains("PadMainActivity")) {
            checkStudyRoomIfUsable()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is what lets heartBeat receive HeartBeatEvent on the main thread.
        EventBus.getDefault().register(this)
        // Views must be bound before clicks are wired and before the first tab is shown.
        initTabViews()
        bindTabClicks()
        selectTab(TAB_HOME)
        loadStudyingRoom()
        showSyPop()
        startHourlyRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        hourlyRefreshTask?.let { hourlyRefreshHandler.removeCallbacks(it) }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // If the extra is missing, the index defaults to 0; it still goes through selectTab,
            // so the study-room check applies.
            val tabIndex = intent.getIntExtra("launch_tab_key", 0)
            selectTab(tabIndex)
        }
    }

    override fun onResume() {
        super.onResume()
        checkStudyRoomIfUsable()
        // Saves the visible tab again, because openStudyRoom writes TAB_ZXS into the cache when it
        // opens a room.
        UserInfoSPCache.setCurrentTab(currentTabIndex)
    }

    private fun openStudyRoom(isStudying: Boolean, bean: StudyRoomBean?) {
        if (bean != null) {
            if (isStudying) {
                // The page URL is the base from Constants.getMobileHfs plus a roomId query; the
                // shown caller always passes isStudying true.
                openWebView(Constants.getMobileHfs("studyRoom/room/roomStudying") + "?roomId=" + bean.roomId)
            } else {
                openWebView(Constants.getMobileHfs("studyRoom/room/verifyPage") + "?roomId=" + bean.roomId)
            }

            // Records the study-room tab as current and sets the flag that onStudyRoomLoaded
            // reads.
            UserInfoSPCache.setCurrentTab(TAB_ZXS)
            studyRoomOpened = true
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.pad_main_bar
    }

    /**
     * Back is reported as handled and never reaches the superclass, so it does nothing here; other
     * keys, such as volume, get their default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }
}
