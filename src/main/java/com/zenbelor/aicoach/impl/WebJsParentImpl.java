/*
 * Registers a route-discoverable WebJsApi at "/api_main/js" whose callbacks for init, login,
 * logout, refresh and exit all do nothing, so the web layer can notify it safely without side
 * effects.
 */
package com.zenbelor.aicoach.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.allalix.hfs.api.WebJsApi;

@Route(path = "/api_main/js")
public class WebJsParentImpl implements WebJsApi {
    @Override
    public void init(Context context) {

    }

    @Override
    public void onLogin(Context context) {

    }

    @Override
    public void onLogout(Context context) {

    }

    @Override
    public void onRefresh(Context context) {

    }

    @Override
    public void onExit(Context context) {

    }
}
