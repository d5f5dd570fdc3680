/*
 * Four session hooks, each handed the Context to act in; callers get the client module's
 * implementation from ARouter and call the hook that matches the change.
 */
package com.allalix.hfs.api;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * What the app tells the H5 side of each client when the user's session changes; provided through
 * ARouter by the client module (init(Context) comes from IProvider).
 */
public interface WebJsApi extends IProvider {
    void onLogin(Context context);

    void onLogout(Context context);

    void onRefresh(Context context);

    void onExit(Context context);
}
