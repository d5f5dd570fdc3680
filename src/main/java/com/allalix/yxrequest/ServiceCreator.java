/*
 * Creates a Retrofit service for an interface annotated with @BaseUrl, at the address ConfigUtils
 * resolves from that annotation.
 */
package com.allalix.yxrequest;

import com.allalix.network.BaseUrl;

/**
 * Builds a Retrofit service for the server its @BaseUrl names, at the address ConfigUtils decides.
 */
public class ServiceCreator {
    public static <T> T create(Class<T> service) {
        // The interface must carry @BaseUrl; without it, baseUrl is null on the next line.
        BaseUrl baseUrl = service.getAnnotation(BaseUrl.class);
        return YxServerAPI.getInstance().getRetrofit(ConfigUtils.getBaseUrl(baseUrl.baseUrl())).create(service);
    }
}
