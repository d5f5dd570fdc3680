/*
 * Base subscriber for the app's flows: every item goes straight to onResult, while errors and
 * completion end quietly.
 */
package com.allalix.networkmodule.rx;

import android.util.Log;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * A subscriber that hands each result to onResult; a failed request is logged and ends the
 * subscription.
 */
public abstract class YxSubscriber<T> extends DisposableSubscriber<T> {
    @Override
    public void onNext(T t) {
        onResult(t);
    }

    public abstract void onResult(T t);

    /** A subscriber for a request whose answer nobody reads. */
    public static <T> YxSubscriber<T> create() {
        return new YxSubscriber<T>() {
            @Override
            public void onResult(T t) {
            }
        };
    }

    /**
     * Only logs, so onResult never hears of a failure and a caller waiting on it sees nothing.
     */
    @Override
    public void onError(Throwable t) {
        Log.w("YxSubscriber", "request failed", t);
    }

    @Override
    public void onComplete() {
    }
}
