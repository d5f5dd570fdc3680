package com.allalix.yxrequest.payments.request

/**
 * The note of a holiday homework order.
 */
class BaseHomeworksPayReq : BasePayReq()
