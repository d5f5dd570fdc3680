package com.allalix.yxrequest.career.famous.entity

/** A filter of the course-pack search: its name and values. */
data class PackOptions(var name: String? = null, var values: List<String>? = null)
