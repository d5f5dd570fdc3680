/*
 * Hosts the home web page in a fragment, using the pad index page when the app type is 2 and the
 * mobile index page otherwise. While the fragment exists, each EventBus heartbeat makes the page
 * run its getLearnData function. The page's JavaScript bridge also gets a toSystemSetting call
 * that starts settingsLauncher.
 */
package com.zenbelor.aicoach.homepage

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.allalix.hfs.Constants
import com.allalix.hfs.base.BaseActivity
import com.allalix.hfs.event.HeartBeatEvent
import com.allalix.hfs.h5.CommonJsInterface
import com.allalix.hfs.utils.AppTypeUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LatestHomeFragment : BaseWebViewFragment() {

    override fun getUrl(): String? {
        // app type 2 is the pad build
        val pageUrl: String? = Constants.getMobileHfs("pages/index/padIndex").takeIf {
            // takeIf keeps the pad path only when the type is exactly 2; for any other type it
            // gives null, and the elvis below falls back to the mobile index, so a type of 1 loads
            // mobileIndex.
            AppTypeUtil.getAppType(requireActivity()) == 2
        }
        return pageUrl ?: Constants.getMobileHfs("pages/index/mobileIndex")
    }

    override fun initView(view: View?) {
        super.initView(view)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun heartBeat(event: HeartBeatEvent?) {
        // ThreadMode.MAIN delivers this on the UI thread, where WebView calls must run; the null
        // callback means the page's return value is dropped.
        webView.evaluateJavascript("javascript:getLearnData()", null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so heartbeats reach this fragment only between
        // these two calls.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun createJsInterface(activity: BaseActivity?, webView: WebView?): CommonJsInterface? {
        // The activity argument is not used; the bridge is built from requireActivity() cast to
        // BaseActivity, which throws if the host is some other activity.
        return object : CommonJsInterface(requireActivity() as BaseActivity, webView) {

            @JavascriptInterface
            fun toSystemSetting(json: String?) {
                settingsLauncher?.launch(1)
            }
        }
    }
}
