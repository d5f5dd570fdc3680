/*
 * Ties each pad tab to a server module name and a title, so a module can be found by either key.
 */
package com.allalix.yxrequest.enums

/**
 * The modules of the pad's tabs: tab index, the module name the server uses, and the title shown.
 */
enum class PadModuleEnum(val tab: Int, val module: String, val titleName: String) {
    MODULE_HOME(0, "home", "首页"),
    MODULE_MINE(1, "mine", "我的"),
    MODULE_CT_MANAGER(2, "wrongBook", "错题管家"),
    MODULE_ZXS(4, "selfStudy", "自习室");

    /**
     * Both lookups scan values() in order and return null when nothing matches; no module has tab
     * 3, so fromTab(3) is null.
     */
    companion object {
        @JvmStatic
        fun fromName(name: String): PadModuleEnum? = values().firstOrNull { it.module == name }

        @JvmStatic
        fun fromTab(tab: Int): PadModuleEnum? = values().firstOrNull { it.tab == tab }
    }
}
