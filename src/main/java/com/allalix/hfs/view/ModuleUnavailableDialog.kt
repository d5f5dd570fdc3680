/*
 * Shows a full-screen, non-cancelable notice that a module is unavailable, with a confirm button
 * and a retry button. The companion keeps at most one instance: showDialog builds it on the
 * current top BaseActivity, and a dismiss listener clears the reference. Retry switches the button
 * to a loading state and requests the module config on an IO thread. The button is restored when
 * the request ends. The dialog reports true and closes if the fetched or cached config marks the
 * module usable; otherwise it reports false and stays open.
 */
package com.allalix.hfs.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.allalix.hfs.R
import com.allalix.hfs.base.BaseActivity
import com.allalix.hfs.feed.HomeConfigsTask
import com.allalix.hfs.preference.UserInfoSPCache
import com.allalix.hfs.utils.ModuleCheckUtil
import com.allalix.hfs.utils.extensions.onClick
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSchedulers
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.yxrequest.config.entity.ModuleConfig
import com.allalix.yxrequest.enums.PadModuleEnum

class ModuleUnavailableDialog(
    context: Context,
    private val moduleName: String,
    private val moduleDesc: String,
    private val onSureClickCallback: (() -> Unit)? = null,
    private val onRetryCallback: ((Boolean) -> Unit)? = null
) : Dialog(context, R.style.FullScreenDialog) {

    companion object {
        /**
         * This is the single shared reference used by showDialog, dismissDialog and isShowing. The
         * dismiss listeners reset it to null.
         */
        private var instance: ModuleUnavailableDialog? = null

        fun showDialog(
            context: Context,
            moduleName: String,
            moduleDesc: String = "",
            onSureClickCallback: (() -> Unit)? = null,
            onRetryCallback: ((Boolean) -> Unit)? = null
        ) {
            // A second call while a dialog is visible is ignored, including the callbacks passed
            // with it.
            if (instance?.isShowing == true) return


            // The dialog is built on the top activity rather than on the passed context. If that
            // activity is not a BaseActivity, nothing is shown.
            val activity = BaseActivity.getTopActivity() as? BaseActivity ?: return

            // A stored instance that is no longer showing is dismissed before it is replaced.
            instance?.dismiss()
            val dialog = ModuleUnavailableDialog(
                activity,
                moduleName,
                moduleDesc,
                onSureClickCallback,
                onRetryCallback
            )
            instance = dialog
            
            dialog.setOnDismissListener {
                instance = null
            }
            
            dialog.show()
        }

        fun dismissDialog() {
            if (instance?.isShowing == true) {
                instance?.dismiss()
            }
        }

        fun isShowing(): Boolean {
            return instance?.isShowing == true
        }
    }

    private lateinit var descView: TextView
    private lateinit var retryButton: LinearLayout
    private lateinit var retryProgress: ProgressBar
    private lateinit var confirmButton: TextView
    private var retryBackgroundRes: Int? = null

    init {
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // 设置全屏
        window?.apply {
            // 设置内容视图
            setContentView(R.layout.dialog_module_unavailable)
            
            // 设置全屏布局
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            
            // 设置背景透明
            setBackgroundDrawableResource(android.R.color.transparent)
            
            // 设置窗口标志，窗口外的触摸事件交给下层窗口
            attributes?.apply {
                // FLAG_NOT_TOUCH_MODAL passes touches that fall outside this window to the windows
                // behind it.
                flags = flags or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            }
            window?.attributes = attributes
            
            // 全屏时去掉白色背景
            decorView.setBackgroundColor(Color.TRANSPARENT)
            // These flags let the content lay out behind the system bars while keeping the insets
            // stable.
            decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            )
        }

        // 设置对话框属性
        setCancelable(false) // 禁止返回键和点击外部关闭
        setCanceledOnTouchOutside(false) // 禁止点击外部关闭
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The content view was already set in init, so the views can be looked up here.
        super.onCreate(savedInstanceState)

        // 初始化视图
        descView = findViewById(R.id.descTv)
        retryButton = findViewById(R.id.retryBtn)
        retryProgress = findViewById(R.id.loading)
        confirmButton = findViewById(R.id.confirmBtn)

        // 设置描述文字
        descView.text = if (moduleDesc.isNotEmpty()) {
            moduleDesc
        } else {
            // With no description given, moduleName is inserted into the default format string.
            context.getString(R.string.module_unavailable_default_desc, moduleName)
        }

        // 确定按钮点击
        confirmButton.onClick {
            // The callback runs before dismiss, while the shared instance is still set.
            onSureClickCallback?.invoke()
            dismiss()
        }

        // 重试按钮点击
        retryButton.onClick {
            // The button is disabled before the request starts, so repeated taps cannot launch
            // parallel fetches.
            showLoading()
            fetchModuleStatus()
        }

        // 监听隐藏事件: this replaces the companion's listener, so it clears the instance itself.
        setOnDismissListener {
            instance = null
        }
    }

    
    /**
     * Fetches the module config, falling back to the cached copy, and reports through
     * onRetryCallback whether the module is now usable.
     */
    private fun fetchModuleStatus() {
        val activity = BaseActivity.getTopActivity()
        val baseActivity = activity as? BaseActivity ?: return

        baseActivity.addDisposable(
            HomeConfigsTask().requestModuleConfig()
                .compose(YxSchedulers.ioToMain())
                .doFinally {
                    // doFinally runs after success, error or disposal, so the retry button is
                    // restored whatever the outcome.
                    baseActivity.dismissProgress()
                    showRetryButton()
                }
                .subscribeWith(object : YxSubscriber<YxHttpResult<ModuleConfig>>() {
                    override fun onResult(result: YxHttpResult<ModuleConfig>) {
                        // A successful response with data is saved to the cache. A failed response
                        // falls back to the last cached config. Success with null data yields
                        // null, which reports false.
                        val configs = if (result.isSuccess) {
                            result.data?.also {
                                UserInfoSPCache.saveModuleConfig(it)
                            }
                        } else {
                            UserInfoSPCache.getModuleConfig()
                        }

                        configs?.let {
                            // 查找当前模块的可用状态
                            val moduleKey = PadModuleEnum.MODULE_ZXS.module
                            val targetModule = ModuleCheckUtil.findModuleInfo(moduleKey, it)
                            
                            // Only a canuse of true counts. A missing module or a false or null
                            // canuse reports false and leaves the dialog open.
                            if (targetModule?.canuse == true) {
                                // 模块已解除限制
                                onRetryCallback?.invoke(true)
                                // This goes through the shared instance and dismisses only if the
                                // dialog is showing.
                                dismissDialog()
                            } else {
                                onRetryCallback?.invoke(false)
                            }
                        } ?: run {
                            onRetryCallback?.invoke(false)
                        }
                    }
                })
        )
    }

    private fun showRetryButton() {
        // The background is restored only after showLoading has recorded a resource. Before the
        // first retry this leaves the background unchanged.
        retryBackgroundRes?.let {
            retryButton.setBackgroundResource(it)
        }
        retryProgress.visibility = View.GONE
        retryButton.isEnabled = true
    }

    private fun showLoading() {
        if (retryBackgroundRes == null) {
            // The restore target is this fixed drawable, recorded once; it is not read from the
            // button's current background.
            retryBackgroundRes = R.drawable.bg_ffffff_corner_40dp
        }
        retryButton.setBackgroundResource(R.drawable.bg_retry_btn_loading)
        retryProgress.visibility = View.VISIBLE
        retryButton.isEnabled = false
    }
}
