/*
 * Holds the server's list of avatars, which defaults to empty when the class is built without
 * arguments.
 */
package com.allalix.yxrequest.companionUser.entity

import java.io.Serializable

/**
 * The avatars a user may pick, each an image url and the key the server stores.
 */
data class AvatarsRespData(
    var avatars: List<Avatar> = listOf()
) : Serializable {
    data class Avatar(
        var url: String = "",
        var key: String? = null
    ) : Serializable
}
