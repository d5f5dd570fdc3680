/*
 * Wraps one Retrofit GET for the school configuration behind a plain method that builds the
 * service through ServiceCreator on every call.
 */
package com.allalix.hfs.mine.task;

import com.allalix.network.BaseUrl;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.yxrequest.ServiceCreator;
import com.allalix.yxrequest.config.entity.SchoolConfig;

import io.reactivex.Flowable;
import retrofit2.http.GET;

/**
 * The linked student's school configuration.
 */
public class ConfigTask {
    @BaseUrl(baseUrl = "https://api.example/")
    interface ConfigService {
        @GET("/xdbx/config/school")
        Flowable<YxHttpResult<SchoolConfig>> getSchoolConfig();
    }

    public Flowable<YxHttpResult<SchoolConfig>> getSchoolConfig() {
        // No scheduler transformer is applied here, so the caller decides where the request
        // subscribes and observes.
        return ServiceCreator.create(ConfigService.class).getSchoolConfig();
    }
}
