/*
 * Declares one Retrofit endpoint that POSTs a CancelAccountReq body to the account-abolish path
 * and emits the wrapped result through an RxJava Flowable.
 */
package com.allalix.yxrequest.userRegister.nativeUsers;

import com.allalix.network.BaseUrl;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.yxrequest.userRegister.request.CancelAccountReq;

import io.reactivex.Flowable;

import retrofit2.http.Body;
import retrofit2.http.POST;

@BaseUrl( baseUrl = "https://api.example/" )
public interface NativeUsersService {
    /**
     * A leading slash makes Retrofit resolve this against the host root of the base URL.
     */
    String abolishPath = "/xdbx/user/abolish";//注销账号


    /**
     * desc ：注销账户
     *
     */
    @POST( NativeUsersService.abolishPath)
    Flowable<YxHttpResult> cancelAccount(@Body CancelAccountReq cancelAccountReq);


}
