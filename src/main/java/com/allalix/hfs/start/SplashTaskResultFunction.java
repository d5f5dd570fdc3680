/*
 * A single shared RxJava Function that runs an HTTP result through SplashTask.checkResult and
 * returns it unchanged. Any exception checkResult throws passes into the stream.
 */
package com.allalix.hfs.start;

import com.allalix.networkmodule.request.YxHttpResult;

import io.reactivex.functions.Function;

public final class SplashTaskResultFunction implements Function<YxHttpResult<Object>, YxHttpResult<Object>> {
    public static final SplashTaskResultFunction INSTANCE = new SplashTaskResultFunction();

    private SplashTaskResultFunction() {
    }

    @Override
    public final YxHttpResult<Object> apply(YxHttpResult<Object> result) throws Exception {
        SplashTask.checkResult(result);
        return result;
    }
}
