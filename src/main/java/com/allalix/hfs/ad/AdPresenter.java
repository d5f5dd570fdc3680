/*
 * Asks HfsApp's intent helper for an AdHandler and returns that handler's intent. The same context
 * and ad are passed to both getAdHandler and getIntent.
 */
package com.allalix.hfs.ad;

import android.content.Context;
import android.content.Intent;

import com.allalix.hfs.HfsApp;
import com.allalix.yxrequest.config.entity.AdData;

/**
 * Routes the ad the app was launched with, through the app's ad router.
 */
public class AdPresenter implements AdContract.Presenter {
    private final AdContract.View view;

    public AdPresenter(AdContract.View view) {
        this.view = view;
    }

    @Override
    public Intent getAdIntent(Context context, AdData adData) {
        return HfsApp.getInstance().getIntentHelp().getAdHandler(context, adData).getIntent(context, adData);
    }
}
