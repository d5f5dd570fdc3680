package com.allalix.yxrequest.action

/**
 * One action point: the module and what was done in it.
 */
data class ActionReq(val module: String, val point: String)
