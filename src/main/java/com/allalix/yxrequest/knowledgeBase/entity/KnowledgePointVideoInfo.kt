package com.allalix.yxrequest.knowledgeBase.entity

/** A knowledge point's video: its name and address. */
data class KnowledgePointVideoInfo(var name: String? = null, var dataUrl: String? = null)
