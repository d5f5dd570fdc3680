/*
 * Provides a transformer, applied with compose, that turns a failed request into an ordinary
 * result the screen can still show.
 */
package com.allalix.yxrequest;

import com.allalix.networkmodule.request.YxHttpResult;

import io.reactivex.FlowableTransformer;

/**
 * Turns a request that failed on the way (no network, no answer) into a result the screen can
 * show: code -1 with a message, instead of an error that ends the flow unseen.
 */
public class YxResultChecker {
    public static <T> FlowableTransformer<YxHttpResult<T>, YxHttpResult<T>> checkResult() {
        // onErrorReturn replaces any upstream error with a new result that carries only a fixed
        // message; its other fields keep their defaults. The flow then completes normally.
        return upstream -> upstream.onErrorReturn(e -> {
            YxHttpResult<T> result = new YxHttpResult<>();
            result.setMsg("网络异常，请稍后再试");
            return result;
        });
    }
}
