package com.allalix.yxrequest.homepage.entity

import java.io.Serializable

/**
 * The quote of the day and its author.
 */
data class FamousWord(
    var words: String? = null,
    var author: String? = null
) : Serializable
