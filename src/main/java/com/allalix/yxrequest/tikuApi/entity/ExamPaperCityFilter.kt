/*
 * Holds the region tree and remembers, on each node, which child the user chose.
 */
package com.allalix.yxrequest.tikuApi.entity

import java.io.Serializable

/**
 * The regions papers are filtered by: a tree of areas (country, provinces, cities).
 */
data class ExamPaperCityFilter(
    var region: Area? = null
) : Serializable {
    data class Area(
        var name: String = "",
        var domain: String? = null,
        var children: MutableList<Area> = ArrayList()
    ) : Serializable {
        /** The child the user picked (client side only), -1 for none. */
        @Transient
        var selectedChildIndex: Int = -1

        fun setSelectedChild(index: Int) {
            selectedChildIndex = index
        }

        /**
         * getOrNull turns -1, or any index past the list, into null; for example, index 3 of a
         * 3-child list gives null.
         */
        fun getSelectedChild(): Area? = children.getOrNull(selectedChildIndex)
    }
}
