/*
 * Decides whether a pad module may be used from its ModuleConfig entry and, when it may not, shows
 * a dialog explaining why. Only MODULE_ZXS maps to a config entry (selfStudy); findModuleInfo
 * returns null for any other name, which isModuleAvailable treats as usable.
 * getModuleConfigAndCheck refreshes the config from the server and caches it, falling back to the
 * cached copy when the request fails. showUnavailableDialog reads the cached copy, then
 * buildUnavailableMessage picks a text from the enable flag and disableReason. The two private
 * helpers format the durations and week days used in that text.
 */
package com.allalix.hfs.utils

import android.content.Context
import com.allalix.hfs.R
import com.allalix.hfs.base.BaseView
import com.allalix.hfs.enum_.CanNotUseReasonEnum
import com.allalix.hfs.feed.HomeConfigsTask
import com.allalix.hfs.preference.UserInfoSPCache
import com.allalix.hfs.view.ModuleUnavailableDialog
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSchedulers
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.yxrequest.config.entity.ModuleConfig
import com.allalix.yxrequest.config.entity.ModuleInfo
import com.allalix.yxrequest.enums.PadModuleEnum

/**
 * 模块权限检查工具类
 */
object ModuleCheckUtil {

    /**
     * 格式化分钟数为可读文字
     */
    private fun formatDuration(minutes: Float): String {
        // The four common limits get fixed labels. For example, 120f becomes 2小时, but 90f is not
        // converted to hours.
        return when (minutes) {
            30f -> "30分钟"
            60f -> "1小时"
            120f -> "2小时"
            180f -> "3小时"
            else -> {
                val intMinutes = minutes.toInt()
                // Whole numbers drop the decimal part, so 45f gives 45分钟, while 45.5f is kept as
                // 45.5分钟.
                if (minutes == intMinutes.toFloat()) {
                    "${intMinutes}分钟"
                } else {
                    "${minutes}分钟"
                }
            }
        }
    }

    /**
     * 格式化 week 数字数组为可读文字
     * 1=周一, 2=周二, 3=周三, 4=周四, 5=周五, 6=周六, 7=周日
     */
    private fun formatWeekDays(weeks: List<Int>): String {
        val weekList = weeks.toList()
        return when {
            // The shortcuts match exact ordered lists only. [6, 7] gives 周末, but [7, 6] falls to
            // the last branch and gives 周日、周六.
            weekList == listOf(1, 2, 3, 4, 5, 6, 7) -> "每天"
            weekList == listOf(1, 2, 3, 4, 5) -> "周一至周五"
            weekList == listOf(6, 7) -> "周末"
            // A lone day outside 1 to 7, for example 8, is shown as 周8.
            weekList.size == 1 -> when (weekList[0]) {
                1 -> "周一"
                2 -> "周二"
                3 -> "周三"
                4 -> "周四"
                5 -> "周五"
                6 -> "周六"
                7 -> "周日"
                else -> "周${weekList[0]}"
            }
            else -> weekList.map {
                when (it) {
                    1 -> "周一"
                    2 -> "周二"
                    3 -> "周三"
                    4 -> "周四"
                    5 -> "周五"
                    6 -> "周六"
                    7 -> "周日"
                    else -> "周$it"
                }
            }.joinToString("、")
        }
    }

    /**
     * 检查指定模块是否可用
     * @param moduleName 模块名称 PadModuleEnum.MODULE_*
     * @return true-可用, false-不可用
     */
    fun isModuleAvailable(moduleName: String): Boolean {
        val moduleConfig = UserInfoSPCache.getModuleConfig()
        val moduleInfo = findModuleInfo(moduleName, moduleConfig)
        // Only an explicit canuse of false blocks the module. A missing entry or a null canuse
        // counts as usable.
        return moduleInfo == null || moduleInfo.canuse != false
    }

    /**
     * 获取模块配置并检查
     * @param moduleName 模块名称 PadModuleEnum.MODULE_*
     * @param view BaseView实例
     * @param positiveAction 检查结果回调，参数为模块是否可用
     * @param cancelAction 取消按钮点击回调
     */
    fun getModuleConfigAndCheck(
        moduleName: String,
        view: BaseView?,
        positiveAction: ((Boolean) -> Unit)? = null,
        cancelAction: ((Boolean) -> Unit)? = null
    ) {
        view?.addDisposable(
            HomeConfigsTask()
                .requestModuleConfig()
                .compose(YxSchedulers.ioToMain())
                .doFinally {
                    view.dismissProgress()
                }
                .subscribeWith(object : YxSubscriber<YxHttpResult<ModuleConfig>>() {
                    override fun onResult(result: YxHttpResult<ModuleConfig>) {
                        // A successful response is cached only when it carries data. A successful
                        // response without data leaves moduleConfig null, so the check is skipped
                        // and the module counts as usable.
                        val moduleConfig = if (result.isSuccess()) {
                            result.data?.also { UserInfoSPCache.saveModuleConfig(it) }
                        } else {
                            UserInfoSPCache.getModuleConfig()
                        }

                        var canUse = true
                        moduleConfig?.let { config ->
                            val moduleInfo = findModuleInfo(moduleName, config)
                            // The dialog gets no confirm action, only cancelAction. It reads the
                            // cached config, which after a successful request is the one just
                            // saved.
                            if (moduleInfo?.canuse == false) {
                                showUnavailableDialog(
                                    moduleName = moduleName,
                                    view = view,
                                    positiveAction = null,
                                    cancelAction = cancelAction
                                )
                                canUse = false
                            }
                        }

                        // Invoked right after the dialog is shown, not on a button press. It
                        // receives false only when the dialog branch ran.
                        positiveAction?.invoke(canUse)
                    }
                })
        )
    }

    /**
     * 从 ModuleConfig 中根据模块名获取对应的 ModuleInfo
     */
    fun findModuleInfo(moduleName: String, moduleConfig: ModuleConfig): ModuleInfo? {
        return when (moduleName) {
            PadModuleEnum.MODULE_ZXS.module -> moduleConfig.selfStudy
            else -> null
        }
    }

    /**
     * 根据实际限制原因显示不可用模块弹窗
     * @param moduleName 模块名称
     * @param view BaseView实例
     * @param positiveAction 确定按钮点击回调
     * @param cancelAction 取消按钮点击回调
     */
    fun showUnavailableDialog(
        moduleName: String,
        view: BaseView,
        positiveAction: (() -> Unit)? = null,
        cancelAction: ((Boolean) -> Unit)? = null
    ) {
        val moduleConfig = UserInfoSPCache.getModuleConfig()
        val moduleInfo = findModuleInfo(moduleName, moduleConfig)
        val padModule = moduleInfo?.name?.let { PadModuleEnum.fromName(it) }
        val moduleDisplayName = padModule?.titleName

        // No dialog is shown when the cached entry is missing, its name doesn't resolve through
        // PadModuleEnum.fromName, or the resolved titleName is null or empty.
        if (moduleDisplayName.isNullOrEmpty()) {
            return
        }

        // 根据原因构建提示文案
        val message = buildUnavailableMessage(
            context = view.getContext(),
            displayName = moduleDisplayName,
            moduleInfo= moduleInfo,
            reason = moduleInfo?.disableReason ?:""
        )

        ModuleUnavailableDialog.showDialog(
            view.getContext(),
            moduleDisplayName,
            message,
            positiveAction,
            cancelAction
        )
    }

    /**
     * 根据原因构建提示文案
     */
    private fun buildUnavailableMessage(
        context: Context,
        displayName: String,
        moduleInfo: ModuleInfo?,
        reason: String?
    ): String {
        // 1. 没有模块信息
        if (moduleInfo == null) {
            return context.getString(R.string.module_unavailable_default_desc, displayName)
        }

        // 2. 模块未启用
        if (moduleInfo.enable == false) {
            // A disabled module gets the generic text whatever the reason says.
            return context.getString(R.string.module_unavailable_default_desc, displayName)
        }

        // 如果有具体原因，根据原因显示详细文案
        return when (reason) {
            //在可用时段才可用
            CanNotUseReasonEnum.ALLOW_USAGE_PERIOD.getReasonType() ->
                context.getString(
                    CanNotUseReasonEnum.ALLOW_USAGE_PERIOD.getReasonContent(),
                    displayName,
                    "${moduleInfo.startTime}-${moduleInfo.endTime}"
                )
            //单次使用时长为xxx
            CanNotUseReasonEnum.SINGLE_USE_DURATION.getReasonType() -> {
                // The "normal" type uses useTimeLimit; any other type uses useTimeLimit_custom. A
                // null value is formatted as 0f, which gives 0分钟.
                val duration = when (moduleInfo.useTimeLimitType) {
                    "normal" -> moduleInfo.useTimeLimit
                    else -> moduleInfo.useTimeLimit_custom
                }
                context.getString(
                    CanNotUseReasonEnum.SINGLE_USE_DURATION.getReasonContent(),
                    displayName,
                    formatDuration(duration ?: 0f)
                )
            }

            //使用周期为xxx
            CanNotUseReasonEnum.USAGE_CYCLE.getReasonType() ->{
                // The preset week list is used unless it is empty, in which case week_custom is
                // used instead.
                val weeks = moduleInfo.week.ifEmpty { moduleInfo.week_custom }
                context.getString(
                    CanNotUseReasonEnum.USAGE_CYCLE.getReasonContent(),
                    displayName,
                    formatWeekDays(weeks)
                )
            }

            else -> context.getString(R.string.module_unavailable_default_desc, displayName)
        }
    }
}
