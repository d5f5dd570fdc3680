/*
 * Hosts the "mine" web page, picking the index or mine path by app type, and asks the page to
 * refresh itself each time it is shown. Its JavaScript bridge adds toSystemSetting and turns the
 * page's switchChildren call into a SwitchChildrenEvent on EventBus; NewMainActivity handles that
 * event by switching the child through its presenter. NewMainActivity also forwards request-code-1
 * results here, and a scan result carried in them is opened as a new activity.
 */
package com.zenbelor.aicoach.homepage

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.alibaba.android.arouter.launcher.ARouter
import com.allalix.hfs.HfsApp
import com.allalix.hfs.Constants
import com.allalix.hfs.base.BaseActivity
import com.allalix.hfs.event.SwitchChildrenEvent
import com.allalix.hfs.h5.CommonJsInterface
import com.allalix.hfs.utils.AppTypeUtil
import com.allalix.networkmodule.utils.JsonUtils
import com.allalix.yxrequest.companionUser.entity.ChildrenInfo
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

class MineFragment : BaseWebViewFragment() {
    /**
     * Holds the bridge built in createJsInterface and stays null until that runs.
     */
    private var mineJsInterface: CommonJsInterface? = null

    override fun refreshOnShow() {
        super.refreshOnShow()
        // Runs after the base refresh and ignores the script's return value.
        webView.evaluateJavascript("javascript:refreshMineOnShow()", null)
    }

    override fun getUrl(): String {
        // app type 2 is the pad build
        return if (AppTypeUtil.getAppType(getHostContext()) == 2) {
            Constants.getMobileHfs("pages/mine/index")
        } else {
            Constants.getMobileHfs("pages/mine/mine")
        }
    }

    override fun createJsInterface(activity: BaseActivity, webView: WebView): CommonJsInterface {
        // Kept in mineJsInterface as well as returned.
        mineJsInterface = object : InnerJsInterface(activity, webView) {

            @JavascriptInterface
            fun toSystemSetting(json: String) {
                settingsLauncher.launch(1)
            }
        }
        // Cannot be null here, because it was assigned just above on the same thread.
        return mineJsInterface!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A detached fragment has no activity to build or start the scan intent from, so the
        // result is dropped.
        if (activity == null) {
            return
        }

        // Only result code 1 is handled. For example, a CaptureResult of "abc" is passed to
        // getScanResultIntent, and nothing starts if that returns null.
        if (resultCode == 1) {
            val result = data?.getStringExtra("CaptureResult")
            if (!TextUtils.isEmpty(result)) {
                val intent = HfsApp.getInstance().intentHelp.getScanResultIntent(activity, result)
                if (intent != null) {
                    startActivity(intent)
                }
            }
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        // ARouter's inject fills this fragment's @Autowired fields after the base view setup.
        ARouter.getInstance().inject(this)
    }


    /**
     * It is inner so the anonymous subclass in createJsInterface can reach fragment members such
     * as settingsLauncher, and open so that subclass can extend it.
     */
    private open inner class InnerJsInterface(activity: BaseActivity, webView: WebView) :
        CommonJsInterface(activity, webView) {
        private val reference: WeakReference<BaseActivity?> = WeakReference<BaseActivity?>(activity)

        @JavascriptInterface
        override fun switchChildren(child: String) {
            // A null or empty payload from the page is ignored.
            if (TextUtils.isEmpty(child)) {
                return
            }
            // The JSON is mapped to ChildrenInfo only to read studentId; if the child has no
            // studentId, nothing is posted.
            val studentId = JsonUtils.fromJson<ChildrenInfo>(child,
                ChildrenInfo::class.java).studentId
            if (TextUtils.isEmpty(studentId)) {
                return
            }
            val event = SwitchChildrenEvent()
            event.studentId = studentId
            // NewMainActivity.onSwitchChildrenEvent receives this and asks SwitchPresenter to
            // switch to that student.
            EventBus.getDefault().post(event)
        }
    }

}
