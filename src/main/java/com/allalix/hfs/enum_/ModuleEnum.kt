/*
 * Lists the feature modules, pairing each lowercase key with a display title and a drawable icon.
 * findByModule turns a key string back into a constant.
 */
package com.allalix.hfs.enum_

import androidx.annotation.DrawableRes
import com.allalix.hfs.R

/**
 * Description:
 *  功能模块
 */
enum class ModuleEnum(private val module: String, private val titleName: String, @DrawableRes private val icon: Int) {
    SJQH("sjqh", "试卷去痕", R.drawable.icon_paper_remove),
    PZST("pzst", "拍照搜题", R.drawable.icon_photo_search),
    ZWPG("zwpg", "作文批改", R.drawable.home_feature_icon_zwpg),
    YYDC("yydc", "英语单词", R.drawable.home_feature_icon_yydc),
    LX("lx", "练习", R.drawable.home_feature_icon_lx),
    WDCJ("wdcj", "我的成绩", R.drawable.home_feature_icon_wdcj),
    AICTB("aictb", "AI错题本", R.drawable.home_feature_icon_aictb),
    SJK("sjk", "试卷库", R.drawable.home_feature_icon_sjk),
    SYPC("sypc", "生涯测评", R.drawable.home_feature_icon_sypc),
    XXDZ("xxdz", "学习搭子", R.drawable.home_feature_icon_xxdz),
    ZXJH("zxjh", "作息计划", R.drawable.home_feature_icon_zxjh),
    /**
     * UNKNOW is the fallback constant and reuses the same icon as AICTB.
     */
    UNKNOW("unknow", "其他", R.drawable.home_feature_icon_aictb),;

    fun getIcon(): Int {
        return icon
    }

    fun getModule(): String {
        return module
    }

    fun getTitleName(): String {
        return titleName
    }

    companion object {
        /**
         * Linear scan with an exact, case-sensitive match, so a key like "SJQH" or any unlisted
         * key returns UNKNOW and the result is never null.
         */
        fun findByModule(module: String): ModuleEnum = values().find { it.getModule() == module } ?: UNKNOW
    }

}
