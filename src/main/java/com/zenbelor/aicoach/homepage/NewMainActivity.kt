/*
 * Runs the main screen behind the route /app/mainActivity, with a bottom bar of home, camera and
 * mine tabs. selectTab records the index, marks the matching tab, sets the status-bar color and
 * shows the home or mine fragment. The camera tab does not change the selection. Instead it reads
 * the cached user-info JSON for the selected student's grade, then opens a grade picker or the
 * photo-recognize page. If no student is linked, it asks the current page to bind one. onCreate
 * registers for EventBus, builds the tabs before binding clicks and selecting home, and then
 * creates SwitchPresenter and loads user info. A switch-children event goes through that
 * presenter, and its success callback refreshes everything.
 */
package com.zenbelor.aicoach.homepage

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zenbelor.aicoach.R
import com.zenbelor.aicoach.widget.TabView
import com.allalix.hfs.Constants
import com.allalix.hfs.event.RefreshAllInfoEvent
import com.allalix.hfs.event.SwitchChildrenEvent
import com.allalix.hfs.preference.UserInfoSPCache
import com.allalix.user.CompanionUserTask
import com.allalix.user.start.presenter.SwitchContract
import com.allalix.user.start.presenter.SwitchPresenter
import com.allalix.yxrequest.companionUser.entity.ChildrenInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

@Route(path = "/app/mainActivity")
class NewMainActivity : BaseMainActivity(), SwitchContract.View {

    /**
     * Created in onCreate; the safe calls below make a switch event that arrives before then do
     * nothing.
     */
    private var switchPresenter: SwitchPresenter?=null
    private lateinit var tabCamera: TabView
    private lateinit var tabHome: TabView
    private lateinit var tabMine: TabView

    override fun getLayoutResId(): Int = R.layout.new_main_bar

    // tab index 0 is home, 1 is mine
    private fun applyTabTheme(tabIndex: Int) {
        // Every index other than TAB_MINE, including unknown or negative ones, gets the home color
        // and the home fragment; an index of 5 shows home.
        if (tabIndex != TAB_MINE) {
            immersionBar.statusBarColorInt(Color.parseColor("#fffdeb")).init()
            showHomeFragment()
        } else {
            immersionBar.statusBarColorInt(Color.parseColor("#ffecd9")).init()
            showMineFragment()
        }
    }

    private fun selectTab(tabIndex: Int) {
        // Negative indexes are stored as 0, so -1 records 0 while other values are stored
        // unchanged.
        currentTabIndex = tabIndex.takeIf { it >= 0 } ?: 0
        tabHome.setTabSelected(tabIndex == TAB_HOME)
        tabMine.setTabSelected(tabIndex == TAB_MINE)
        applyTabTheme(tabIndex)
    }

    private fun bindTabClicks() {
        tabHome.setOnClickListener { selectTab(TAB_HOME) }
        // This tab leaves the current selection alone and only runs the camera flow.
        tabCamera.setOnClickListener { openCameraOrRecognize() }
        tabMine.setOnClickListener { selectTab(TAB_MINE) }
    }

    private fun initTabViews() {
        tabHome = findViewById(R.id.tab_home)
        // The camera tab layout is inflated straight into rlRoot before the lookups that follow.
        layoutInflater.inflate(R.layout.bar_item_tab_camera, findViewById<ViewGroup>(R.id.rlRoot), true)
        tabCamera = findViewById(R.id.tab_camera)
        tabMine = findViewById(R.id.tab_mine)
    }



    private fun openCameraOrRecognize() {
        // A JSONException from malformed cached user info is caught and ignored, so the tap then
        // does nothing.
        try {
            // If the cached info has no linkedStudent array, the result is null and the
            // bind-student branch runs.
            val studentsJsonArray = JSONObject(UserInfoSPCache.getUserInfoJson()).optJSONArray("linkedStudent")
            if (studentsJsonArray != null && studentsJsonArray.length() > 0) {
                var grade = ""
                // The loop keeps the grade of the last student whose isSelect is true. For
                // students [A selected with grade "3", B not selected], grade becomes "3"; with no
                // student selected it stays "".
                for (i in 0 until studentsJsonArray.length()) {
                    val childObj = studentsJsonArray.optJSONObject(i)
                    val bookProfile = childObj.optJSONObject("book_profile")
                    if (childObj.optBoolean("isSelect")) {
                        grade = bookProfile?.optString("grade") ?: ""
                    }
                }

                // An empty grade opens the grade picker; otherwise the recognize activity starts
                // in a new task with the photo page URL.
                if (grade.isNullOrEmpty()) {
                    gradeSelectHelper.show("")
                } else {
                    val recognizeUrl = Constants.getMobileHfs("uni_modules/hfs-fe-uni-h5/questionPages/index/photo")
                    ARouter.getInstance().build("/app/ArticleRecognizeActivity")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .withString("recognize_url_key", recognizeUrl)
                        .navigation()
                }
            } else {
                // With no linked students, the current fragment's bridge is asked to bind a
                // student; nothing happens if there is no fragment or bridge.
                currentFragment?.jsInterface?.bindStudent("")
            }
        } catch (e: JSONException) {
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 is forwarded, and only while the mine fragment is attached; the
        // fragment then handles only result code 1.
        if (requestCode == 1 && mineFragment != null && mineFragment?.isAdded == true) {
            mineFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        llBottomTabs.setBackgroundColor(Color.WHITE)

        initTabViews()
        bindTabClicks()
        // Every launch starts on the home tab, after the tab views and click listeners exist.
        selectTab(TAB_HOME)
        switchPresenter = SwitchPresenter(this, CompanionUserTask())
        switchPresenter?.getUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // A missing extra defaults to 0, which is the home tab.
            val launchTab = intent.getIntExtra("launch_tab_key", 0)
            selectTab(launchTab)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshAllInfoEvent(event: RefreshAllInfoEvent) {
        refreshAllInfo()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchChildrenEvent(event: SwitchChildrenEvent) {
        val studentId = event.studentId
        // A null studentId is ignored; otherwise a ChildrenInfo carrying only that id is passed to
        // the presenter.
        if (studentId != null) {
            val childrenInfo=ChildrenInfo(
            )
            childrenInfo.studentId=studentId
            switchPresenter?.switchChild(childrenInfo)
        }
    }



    /**
     * A successful switch reloads all info, the same as a RefreshAllInfoEvent.
     */
    override fun onSwitchSuccess() {
        refreshAllInfo()
    }


}
