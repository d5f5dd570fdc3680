/*
 * Pairs a view that needs only BaseView's abilities with a presenter that turns an AdData into an
 * Intent; AdPresenter implements the presenter by delegating to the app's AdHandler.
 */
package com.allalix.hfs.ad;

import android.content.Context;
import android.content.Intent;

import com.allalix.hfs.base.BaseView;
import com.allalix.yxrequest.config.entity.AdData;

/**
 * Opening an ad the app was launched with.
 */
public interface AdContract {
    interface View extends BaseView {
    }

    interface Presenter {
        /** The screen the ad leads to, or null when it leads nowhere. */
        Intent getAdIntent(Context context, AdData adData);
    }
}
