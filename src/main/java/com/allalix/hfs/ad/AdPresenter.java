package com.allalix.hfs.ad;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.allalix.hfs.h5.WebViewActivity;
import com.allalix.yxrequest.config.entity.AdData;

/**
 * Routes an ad to its page.
 */
public class AdPresenter implements AdContract.Presenter {
    private final AdContract.View view;

    public AdPresenter(AdContract.View view) {
        this.view = view;
    }

    @Override
    public Intent getAdIntent(Context context, AdData adData) {
        if (adData == null || TextUtils.isEmpty(adData.getUrl())) {
            return null;
        }
        return new Intent(context, WebViewActivity.class).putExtra("url", adData.getUrl());
    }
}
