package com.allalix.yxrequest.action

/**
 * An action reported by its key alone.
 */
data class ActionKeyReq(val key: String)
