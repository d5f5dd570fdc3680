package com.allalix.yxrequest.payments.request

/**
 * The note of a joint-exam wrong-question book order (payType 1).
 */
class CtbPayReq : BasePayReq()
