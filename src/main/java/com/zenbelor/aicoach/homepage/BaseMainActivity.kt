/*
 * Base activity for the main screen. onCreate sets a fixed layout, inflates the subclass's tab
 * layout into the bottom bar, shows the popup and registers push. The showHomeFragment and
 * showMineFragment methods swap two lazily created fragments in one container by hiding and
 * showing them. currentFragment records which fragment to hide on the next swap. Back presses need
 * a second press within three seconds to leave, and refreshAllInfo reloads login data and restarts
 * the main route in a fresh task.
 */
package com.zenbelor.aicoach.homepage

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.annotation.LayoutRes
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.zenbelor.aicoach.R
import com.allalix.hfs.ad.SyPopManager
import com.allalix.hfs.base.BaseActivity
import com.allalix.hfs.h5.WebViewActivity
import com.allalix.hfs.preference.UserInfoSPCache
import com.allalix.hfs.HfsApp
import com.allalix.hfs.HfsCommonPref
import com.allalix.hfs.room.common.entities.AccountDb
import com.allalix.hfs.room.common.impl.AccountDaoImpl
import com.allalix.hfs.utils.AppTypeUtil
import com.allalix.hfs.utils.HeartBeatUtil
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.push.YxPush
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.user.CompanionUserTask
import com.allalix.yxrequest.companionUser.entity.LoginRespData
import com.allalix.yxrequest.enums.LoginType
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus

abstract class BaseMainActivity : BaseActivity() {
    companion object {
        const val TAB_HOME = 0
        const val TAB_MINE = 1
        const val TAB_DEFAULT = 0
    }

    /**
     * Holds the subclass tab layout inflated in onCreate; lateinit, so it must not be read before
     * onCreate runs.
     */
    protected lateinit var llBottomTabs: RelativeLayout
    protected lateinit var immersionBar: ImmersionBar
    protected var homeFragment: LatestHomeFragment? = null
    protected var mineFragment: MineFragment? = null
    /**
     * The fragment shown last; each tab switch hides it before showing the target.
     */
    protected var currentFragment: BaseWebViewFragment? = null
    protected var currentTabIndex = -1
    protected lateinit var flContent: FrameLayout

    @LayoutRes
    abstract fun getLayoutResId(): Int

    override fun setStatusBar() {
        immersionBar = ImmersionBar.with(this).fitsSystemWindows(true).keyboardEnable(true).statusBarDarkFont(true)
            .statusBarColorInt(Color.parseColor("#fffded"))
        immersionBar.init()
    }

    override fun onProfileSuccess(){
        // Does nothing when the home fragment has not been created yet or its jsInterface is null.
        homeFragment?.jsInterface?.setProfileSuccess()
    }

 /**
  * Created on the first showSyPop call and reused on every later call.
  */
 private var popManager: SyPopManager? = null

    protected fun showSyPop() {
        var popManager = this.popManager

        // The first call builds and shows the popup; later calls dismiss the same instance and
        // show it again.
        if (popManager == null) {
            val syPopManager = SyPopManager(this)
            this.popManager = syPopManager
            syPopManager.show()
        } else {
            popManager.dismiss()
            popManager.show()
        }
    }

    /**
     * Passes the URL and title flag as extras under these keys; isHideTitle defaults to true.
     */
    fun openWebView(url:String,isHideTitle:Boolean = true){
        val intent = Intent(this,WebViewActivity::class.java)
        intent.putExtra("url",url)
        intent.putExtra("IS_HIDE_TITLE",isHideTitle)
        startActivity(intent)
    }

    fun refreshAllInfo(){

        // The subscription is registered through addDisposable, and results are delivered on the
        // main thread before prefs, the database and navigation are touched.
        this.addDisposable(CompanionUserTask().getLoginInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : YxSubscriber<YxHttpResult<LoginRespData>>() {
                @SuppressLint("WrongConstant")
                override fun onResult(result: YxHttpResult<LoginRespData>) {
                    // A failed result or null data is ignored silently, so nothing is saved and no
                    // restart happens.
                    if (result.isSuccess) {
                        val data = result.data
                        if (data != null) {
                            HfsCommonPref.saveLoginRespData(result.data)
                            val accountDb = AccountDb(
                                data.phone,
                                "",
                                System.currentTimeMillis(),
                                false,
                                LoginType.HFS.value,
                                null,
                                data.id
                            )
                            AccountDaoImpl.insert(accountDb)
                            // The account row is saved before the DAO session is reset and the
                            // login flag is set, then the main route is opened with NEW_TASK and
                            // CLEAR_TASK so the current task, this activity included, is replaced.
                            HfsApp.resetDaoSession()
                            HfsApp.setIsLogin(true)
                            ARouter.getInstance().build("/app/mainActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                        }
                    }
                }
            })
        )
    }

    fun showHomeFragment() {
        // Selecting the home tab re-shows the popup each time; the mine tab does not.
        showSyPop()
        // Hiding the old fragment and showing or adding the new one share one transaction, so the
        // swap commits together.
        val transaction = supportFragmentManager.beginTransaction()
        currentFragment?.let {
            // The target is skipped here when it is already current, so it is not both hidden and
            // shown.
            if (it != homeFragment) {
                transaction.hide(it)
            }
        }

        // The first visit adds the fragment with a tag; later visits only show the existing
        // instance, which keeps its state.
        homeFragment?.let {
            transaction.show(it)
        } ?: run {
            homeFragment = LatestHomeFragment()
            transaction.add(R.id.fl_content, homeFragment!!, "HomeFragment")
        }
        currentFragment = homeFragment
        transaction.commit()
    }

    fun showMineFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        currentFragment?.let {
            if (it != mineFragment) {
                transaction.hide(it)
            }
        }

        mineFragment?.let {
            transaction.show(it)
        } ?: run {
            mineFragment = MineFragment()
            transaction.add(R.id.fl_content, mineFragment!!, "MineFragment")
        }
        currentFragment = mineFragment
        transaction.commit()
    }

    private var mCanExit = false

    /**
     * Message 0, sent with a 3000 ms delay by handleBackPress, clears mCanExit.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> mCanExit = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_main)

        // The heartbeat starts only when getAppType returns 2, but onDestroy stops it in every
        // case.
        if (AppTypeUtil.getAppType(this) == 2) {
            HeartBeatUtil.startTime(this)
        }
        llBottomTabs = findViewById(R.id.ll_bottom_tabs)
        // attachToRoot is true, so the subclass's tab views become children of llBottomTabs.
        layoutInflater.inflate(getLayoutResId(), llBottomTabs, true)
        flContent = findViewById(R.id.fl_content)
        showSyPop()
        initPush()
    }

    /**
     * Sets push up for the logged-in user, as the legacy MainActivity does; the user id comes from
     * the user info, which every login path (the pad's QR login too) stores.
     */
    private fun initPush() {
        HfsApp.getInstance().initJPush()
        YxPush.register()
        HfsApp.getInstance().managePush(false)
        YxPush.bindUser(UserInfoSPCache.getUserId())
    }

    override fun onDestroy() {
        super.onDestroy()
        HeartBeatUtil.stop()
        // Drops any pending reset message so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

    /**
     * The first press shows a toast, sets mCanExit and schedules its reset, returning true to
     * consume the key. A press within 3 s returns false. Example: presses at 0 s and 2 s leave the
     * screen, while presses at 0 s and 4 s show the toast again.
     */
    private fun handleBackPress(): Boolean {
        if (!mCanExit) {
            Toast.makeText(applicationContext, "再按一次离开AI提分教练", Toast.LENGTH_SHORT).show()
            mCanExit = true
            handler.sendEmptyMessageDelayed(0, 3000)
            return true
        }
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key is intercepted; a false from handleBackPress falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && handleBackPress()) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
