package com.allalix.yxrequest.tikuApi.entity

/** The question bank's textbook of the student: its name and edition. */
data class BookEntity(var name: String? = null, var edition: String? = null)

