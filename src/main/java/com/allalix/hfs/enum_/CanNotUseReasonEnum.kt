/*
 * Maps each restriction type key, such as "notUsePeriod", to a display name and a string resource
 * holding its description. The getters only expose the private constructor values, and no lookup
 * from key to constant is defined here.
 */
package com.allalix.hfs.enum_

import com.allalix.hfs.R

/**
 * Description:
 *  限制原因类型
 */
enum class CanNotUseReasonEnum(private val reasonType: String, private val reasonName: String, private val reasonContent: Int) {
    ALLOW_USAGE_PERIOD("notUsePeriod", "允许使用时段", R.string.module_unavailable_allow_usage_period_desc),
    SINGLE_USE_DURATION("useTimeLimit", "单次使用时长", R.string.module_unavailable_single_use_duration_desc),
    USAGE_CYCLE("week", "使用周期限制", R.string.module_unavailable_usage_cycle_desc);

    fun getReasonContent(): Int {
        return reasonContent
    }

    fun getReasonName(): String {
        return reasonName
    }

    fun getReasonType(): String {
        return reasonType
    }

}
