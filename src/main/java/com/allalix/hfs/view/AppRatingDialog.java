package com.allalix.hfs.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;

import com.allalix.hfs.R;
import com.allalix.hfs.base.BaseView;
import com.allalix.hfs.home.HomePopupTask;
import com.allalix.utils.ToastUtils;
import com.allalix.yxrequest.popup.entity.PopupRateReq;

/**
 * The rating popup: the user gives one to five stars and submits them for the popup id; closing
 * it sends nothing.
 */
public class AppRatingDialog {
    private final Activity activity;
    private final String popupId;
    private final BaseView baseView;
    private final Dialog dialog;

    public AppRatingDialog(Activity activity, String popupId, BaseView baseView) {
        this.activity = activity;
        this.popupId = popupId;
        this.baseView = baseView;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_app_rating, null, false);
        dialog.setContentView(view);
        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        Button submit = view.findViewById(R.id.btnRatingSubmit);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> submit.setEnabled(rating >= 1));
        submit.setOnClickListener(v -> submit(Math.round(ratingBar.getRating())));
        view.findViewById(R.id.tvRatingClose).setOnClickListener(v -> dialog.dismiss());
    }

    public void show() {
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    private void submit(int score) {
        if (score < 1) {
            return;
        }
        PopupRateReq req = new PopupRateReq();
        req.setPopupId(popupId);
        req.setScore(score);
        baseView.addDisposable(new HomePopupTask().postRate(req));
        dialog.dismiss();
        ToastUtils.show(activity, activity.getString(R.string.app_rating_thanks));
    }
}
