package com.allalix.yxrequest.tikuApi.entity

/** The question bank's textbook of the student: its name and edition. */
data class BookEntity(var name: String? = null, var edition: String? = null)

/** The cities the exam papers can be filtered by. */
data class ExamPaperCityFilter(var cities: List<String>? = null)
