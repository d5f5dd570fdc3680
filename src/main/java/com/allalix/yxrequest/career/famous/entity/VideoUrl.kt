package com.allalix.yxrequest.career.famous.entity

/** The address of a course section's video. */
data class VideoUrl(var src: String? = null)
