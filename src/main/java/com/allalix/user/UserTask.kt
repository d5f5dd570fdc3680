/*
 * Builds account flows from ServiceCreator services and composes each with YxSchedulers.ioToMain,
 * so the request runs on the IO pool and results reach the caller on the main thread.
 */
package com.allalix.user

import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSchedulers
import com.allalix.yxrequest.ServiceCreator
import com.allalix.yxrequest.payments.PaymentsService
import com.allalix.yxrequest.payments.entity.AccountBalance
import com.allalix.yxrequest.userRegister.nativeUsers.NativeUsersService
import com.allalix.yxrequest.userRegister.request.CancelAccountReq
import io.reactivex.Flowable

/**
 * The account itself: abolishing it and reading its balance. Like CompanionUserTask, every flow
 * comes back scheduled with YxSchedulers.ioToMain().
 */
class UserTask {
    @Suppress("UNCHECKED_CAST")
    fun cancelAccount(req: CancelAccountReq): Flowable<YxHttpResult<Any>> {
        // The service's flow is cast unchecked to YxHttpResult<Any>, so the compiler checks no
        // item type here.
        return (ServiceCreator.create(NativeUsersService::class.java).cancelAccount(req) as Flowable<YxHttpResult<Any>>)
                .compose(YxSchedulers.ioToMain())
    }

    fun getAccountBalance(): Flowable<YxHttpResult<AccountBalance>> {
        return ServiceCreator.create(PaymentsService::class.java).getAccountBalance()
                .compose(YxSchedulers.ioToMain())
    }
}
