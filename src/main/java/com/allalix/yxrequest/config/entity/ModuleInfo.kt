/*
 * Serializable usage-limit settings for one module, in which every field has a default, so an
 * instance can be built with any subset of values.
 */
package com.allalix.yxrequest.config.entity

import java.io.Serializable

/**
 * Nullable flags and limits keep an absent value apart from false or zero; times and periods stay
 * as unparsed strings, and both week lists default to empty rather than null.
 */
data class ModuleInfo(
        val name: String? = null,
        val _id: String? = null,
        val canuse: Boolean? = null,
        val disableReason: String? = null,
        //每周可用时间
        val allowUsagePeriod: String? = null,
        //单次最多使用时间
        val singleUseDuration: String? = null,
        //单次使用冷却时间
        val usageCycle: String? = null,
        val startTime: String? = null,
        val endTime: String? = null,
        //开关
        val enable: Boolean? = null,
        //总时长
        val useTimeLimit: Float? = null,
        val useTimeLimit_custom: Float? = null,
        val useTimeLimitType: String? = null,
        //使用限制
        val week: List<Int> = listOf(),
        val week_custom: List<Int> = listOf()
) : Serializable
