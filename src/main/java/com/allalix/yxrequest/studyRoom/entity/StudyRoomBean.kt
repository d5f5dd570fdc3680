package com.allalix.yxrequest.studyRoom.entity

import java.io.Serializable

/**
 * The study room the student is in; an empty roomId means none.
 */
data class StudyRoomBean(
    var roomId: String? = null,
    var roomName: String? = null
) : Serializable
