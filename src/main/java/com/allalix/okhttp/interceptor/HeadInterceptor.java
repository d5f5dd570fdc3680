/*
 * Adds headers to every outgoing OkHttp request. Device type, app type, version name and
 * Connection: close are always added. A Basic Authorization header is added for the homepage
 * section path, the cookie cached by HttpResultInterceptor for app-server URLs, and the cbs token
 * for one fixed host. addHeader appends, so a header already on the request gains a second value.
 */
package com.allalix.okhttp.interceptor;

import android.text.TextUtils;

import com.allalix.hfs.preference.StudentInfoSPCache;
import com.allalix.hfs.preference.UserInfoSPCache;
import com.allalix.yxrequest.URLTYPE;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeadInterceptor implements Interceptor {
    private String appType;
    private String versionName;

    public HeadInterceptor(String appType, String versionName) {
        this.appType = appType;
        this.versionName = versionName;
    }


    /**
     * Returns the first URLTYPE, in declaration order, whose URL is a prefix of the given one, or
     * null when none matches.
     */
    private URLTYPE findUrlType(String url) {
        for (URLTYPE type : URLTYPE.values()) {
            if (url.startsWith(type.getUrl())) {
                return type;
            }
        }
        return null;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        String url = chain.request().url().toString();
        Request.Builder builder = chain.request().newBuilder().addHeader("deviceType", "1")
                .addHeader("appType", appType).addHeader("Connection", "close")
                .addHeader("versionName", versionName);
        if (url.contains("/api/homepage/section-app")) {
            builder.addHeader("Authorization", "Basic " + UserInfoSPCache.getBasicAuthToken());
        }
        // 携带缓存的cookie
        if (findUrlType(url) != null && !TextUtils.isEmpty(StudentInfoSPCache.getCookie())) {
            builder.addHeader("cookie", StudentInfoSPCache.getCookie());
        }
        // The token header is skipped when no token is cached.
        if (url.contains("https://cbs-api.scoreapp.example")) {
            if (!TextUtils.isEmpty(UserInfoSPCache.getCbsToken())) {
                builder.addHeader("cbs-token", UserInfoSPCache.getCbsToken());
            }
        }
        Request request = builder.build();
        return chain.proceed(request);
    }


}
