/*
 * Wraps a Flowable so its subscription work runs on the RxJava IO pool and its items arrive on the
 * Android main thread.
 */
package com.allalix.networkmodule.rx;

import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests run on the IO threads and deliver on the main thread.
 */
public class YxSchedulers {
    public static <T> FlowableTransformer<T, T> ioToMain() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
