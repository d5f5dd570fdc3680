/*
 * Requests one ad, with skip 0 and limit 1, for the home_popup place and the cached user id. A
 * non-empty answer builds a Dialog whose only content is an ImageView loaded through GlideUtil,
 * and tapping the image starts the ad's intent if there is one. dismiss both cancels a pending
 * request and closes a showing dialog, so the owning screen can call it when it goes away.
 */
package com.allalix.hfs.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.allalix.hfs.HfsApp;
import com.allalix.hfs.R;
import com.allalix.hfs.preference.UserInfoSPCache;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.utils.GlideUtil;
import com.allalix.networkmodule.rx.YxSchedulers;
import com.allalix.networkmodule.rx.YxSubscriber;
import com.allalix.yxrequest.config.entity.AdData;

import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The pop-up ad of the main screen: loads the place's first ad and shows it; a tap opens the ad.
 */
public class SyPopManager {
    public static final String PLACE = "home_popup";
    private final Activity activity;
    private Dialog dialog;
    private Disposable request;

    public SyPopManager(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        request = new XdAdTask().getAdList("YOUR_AD_APP_ID", PLACE, 0, 1, UserInfoSPCache.getUserId())
                .compose(YxSchedulers.ioToMain())
                .subscribeWith(new YxSubscriber<YxHttpResult<List<AdData>>>() {
                    @Override
                    public void onResult(YxHttpResult<List<AdData>> result) {
                        // A dialog needs a live window, so nothing is shown once the activity is
                        // finishing.
                        if (result.haveData() && !result.getData().isEmpty() && !activity.isFinishing()) {
                            showAd(result.getData().get(0));
                        }
                    }
                });
    }

    private void showAd(AdData ad) {
        ImageView image = new ImageView(activity);
        GlideUtil.loadImage(activity, ad.getPicUrl(), image);
        dialog = new Dialog(activity, R.style.Dialog);
        dialog.setContentView(image);
        image.setOnClickListener(v -> {
            Intent intent = HfsApp.getInstance().getIntentHelp().getAdHandler(activity, ad).getIntent(activity, ad);
            if (intent != null) {
                activity.startActivity(intent);
            }
            // The dialog closes after every tap, whether or not the ad led anywhere.
            dismiss();
        });
        dialog.show();
    }

    public void dismiss() {
        if (request != null) {
            // Disposing a request that has already ended has no effect, so dismiss can run at any
            // time after show.
            request.dispose();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
