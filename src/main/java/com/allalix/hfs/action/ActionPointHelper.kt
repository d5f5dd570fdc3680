/*
 * Each onEvent call posts one ActionReq of module and point through a newly created ActionService.
 * Both the result handler and the error handler are empty, so failures are dropped without notice.
 * The subscription is handed to the view.
 */
package com.allalix.hfs.action

import com.allalix.hfs.base.BaseView
import com.allalix.networkmodule.rx.YxSchedulers
import com.allalix.yxrequest.ServiceCreator
import com.allalix.yxrequest.action.ActionReq
import com.allalix.yxrequest.action.ActionService

/**
 * Reports what the user did (a point of a module) to the server; the answer is not awaited.
 */
class ActionPointHelper(private val view: BaseView) {
    fun onEvent(module: String, point: String) {
        view.addDisposable(
            ServiceCreator.create(ActionService::class.java).postAction(ActionReq(module, point))
                .compose(YxSchedulers.ioToMain())
                .subscribe({}, {})
        )
    }
}
