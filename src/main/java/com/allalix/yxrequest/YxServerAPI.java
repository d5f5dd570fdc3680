/*
 * Builds the app's shared OkHttp client once, the first time getInstance is called, using the app
 * type and version from the application. It then hands out one Retrofit per base address, all
 * built on that client. A result interceptor watches responses, can trigger a session renewal and
 * posts its messages as toasts on the main thread. A header interceptor adds the app's identifying
 * values.
 */
package com.allalix.yxrequest;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.allalix.hfs.HfsApp;
import com.allalix.hfs.utils.AppTypeUtil;
import com.allalix.hfs.utils.ReLoginAction;
import com.allalix.okhttp.interceptor.HeadInterceptor;
import com.allalix.okhttp.interceptor.HttpResultInterceptor;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one HTTP client of the app, with the header and result interceptors, and a Retrofit per
 * server address.
 */
public class YxServerAPI {
    private static YxServerAPI instance;
    /**
     * Marks that a renewal is running on the current thread, because the renewal's own requests
     * pass through the same interceptor.
     */
    private static final ThreadLocal<Boolean> RELOGGING_IN = new ThreadLocal<>();
    private final OkHttpClient okHttpClient;
    private final Map<String, Retrofit> retrofits = new HashMap<>();

    private YxServerAPI(String appType, String versionName) {
        Handler main = new Handler(Looper.getMainLooper());
        // Application interceptors run in the order added, so the result interceptor wraps the
        // header interceptor and sees every response after the headers were applied.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpResultInterceptor(YxServerAPI::reLoginOnce, null,
                        text -> main.post(() -> Toast.makeText(HfsApp.getInstance(), text, Toast.LENGTH_SHORT).show())))
                .addInterceptor(new HeadInterceptor(appType, versionName))
                .build();
    }

    /**
     * A 3001 answer renews the session once (ReLoginAction); a 3001 during that renewal is not
     * renewed again.
     */
    private static boolean reLoginOnce() {
        // A nested call on the same thread returns false instead of starting a second renewal.
        if (RELOGGING_IN.get() != null) {
            return false;
        }
        RELOGGING_IN.set(true);
        try {
            return ReLoginAction.reLogin();
        } finally {
            // Cleared in finally, so the next 3001 can renew again even if the renewal threw.
            RELOGGING_IN.remove();
        }
    }

    /**
     * Synchronized so that concurrent first calls still create exactly one instance.
     */
    public static synchronized YxServerAPI getInstance() {
        if (instance == null) {
            HfsApp app = HfsApp.getInstance();
            instance = new YxServerAPI(String.valueOf(AppTypeUtil.getAppType(app)), app.getVersionName());
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public synchronized Retrofit getRetrofit(String baseUrl) {
        // The same address always returns the same Retrofit, so services created for one server
        // share the client and its converters.
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
