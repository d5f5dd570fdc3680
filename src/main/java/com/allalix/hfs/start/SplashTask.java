/*
 * Declares two Retrofit calls and creates the service once per SplashTask in a field initializer.
 * getUserSnapshot returns its Flowable untouched, while externalLogin already applies the ioToMain
 * transformer.
 */
package com.allalix.hfs.start;

import com.allalix.network.BaseUrl;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.networkmodule.rx.YxSchedulers;
import com.allalix.yxrequest.ServiceCreator;
import com.allalix.yxrequest.external.entity.ExternalLoginEntity;
import com.allalix.yxrequest.userCenter.entity.UserSnapshot;

import io.reactivex.Flowable;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The requests of the start screen: the user snapshot and the login with an outside
 * authorisation id.
 */
public class SplashTask {
    @BaseUrl(baseUrl = "https://api.example/")
    interface SplashService {
        @GET("/xdbx/user/info")
        Flowable<YxHttpResult<UserSnapshot>> getUserSnapshot();

        /**
         * authId travels as a query parameter, not in the body, and Retrofit leaves the parameter
         * out when it is null.
         */
        @POST("/xdbx/user/external-login")
        Flowable<YxHttpResult<ExternalLoginEntity>> externalLogin(@Query("authId") String authId);
    }

    private final SplashService service = ServiceCreator.create(SplashService.class);

    public Flowable<YxHttpResult<UserSnapshot>> getUserSnapshot() {
        // Unlike externalLogin, no scheduler transformer is applied here, so the caller must
        // choose the threads.
        return service.getUserSnapshot();
    }

    public Flowable<YxHttpResult<ExternalLoginEntity>> externalLogin(String authId) {
        return service.externalLogin(authId).compose(YxSchedulers.ioToMain());
    }

    /**
     * Hook SplashTaskResultFunction runs on a result before passing it on; results pass unchanged.
     */
    static void checkResult(YxHttpResult<Object> result) {
    }
}
