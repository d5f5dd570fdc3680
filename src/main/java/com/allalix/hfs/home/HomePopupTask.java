/*
 * Creates PopupService through ServiceCreator on each call; getPopup leaves scheduling to the
 * caller, while postRate runs on Schedulers.io and consumes its own result.
 */
package com.allalix.hfs.home;

import android.util.Log;

import com.allalix.yxrequest.ServiceCreator;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.yxrequest.popup.PopupService;
import com.allalix.yxrequest.popup.entity.Popup;
import com.allalix.yxrequest.popup.entity.PopupRateReq;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The home screen's pop-ups on the server.
 */
public class HomePopupTask {

    /** The pop-up due on the home screen, or no data when none is. */
    public Flowable<YxHttpResult<Popup>> getPopup() {
        return ServiceCreator.create(PopupService.class).getPopup();
    }

    /** Sends the user's rating of a popup; runs in the background, the result is only logged. */
    public Disposable postRate(PopupRateReq rateReq) {
        // Both consumers are given, so a failure is logged here and does not reach RxJava's global
        // error handler; the returned Disposable lets a caller cancel the send.
        return ServiceCreator.create(PopupService.class).postRate(rateReq)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    // Code 0 counts as accepted; any other code is logged with the server's msg.
                    if (result.getCode() != 0) Log.w("HomePopupTask", "rate refused: " + result.getMsg());
                }, e -> Log.w("HomePopupTask", "rate failed", e));
    }
}
