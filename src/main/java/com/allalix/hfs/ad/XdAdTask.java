/*
 * Declares a Retrofit interface for the ad list, with the base address taken from the BaseUrl
 * annotation. getAdList creates the service through ServiceCreator on every call and forwards its
 * paging arguments as query parameters.
 */
package com.allalix.hfs.ad;

import com.allalix.network.BaseUrl;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.yxrequest.ServiceCreator;
import com.allalix.yxrequest.config.entity.AdData;

import java.util.List;

import io.reactivex.Flowable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The ads of a place of the app.
 */
public class XdAdTask {
    @BaseUrl(baseUrl = "https://api.example/")
    interface AdService {
        /**
         * The leading slash makes the path absolute, so Retrofit resolves it against the host root
         * and drops any path the base URL has.
         */
        @GET("/xdbx/ads")
        Flowable<YxHttpResult<List<AdData>>> getAdList(@Query("appId") String appId, @Query("place") String place,
                                                       @Query("skip") int skip, @Query("limit") int limit,
                                                       @Query("userId") String userId);
    }

    public Flowable<YxHttpResult<List<AdData>>> getAdList(String appId, String place, int skip, int limit, String userId) {
        return ServiceCreator.create(AdService.class).getAdList(appId, place, skip, limit, userId);
    }
}
