/*
 * Provides LastExamApi as an ARouter service under /api_main/lastExam. openExamPage ignores the
 * ExamPage it is given and always opens one fixed relative page, made absolute by
 * Constants.getMobileHfs, in WebViewActivity with IS_HIDE_TITLE set.
 */
package com.zenbelor.aicoach.impl;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.allalix.hfs.Constants;
import com.allalix.hfs.api.exam.LastExamApi;
import com.allalix.hfs.base.BaseView;
import com.allalix.hfs.h5.WebViewActivity;
import com.allalix.hfs.score.enums.ExamPage;

/**
 * The app's exam pages: the student's exam report page, the one the native home's exam entry opens.
 */
@Route(path = "/api_main/lastExam")
public class LastExamApiImpl implements LastExamApi {
    /**
     * Nothing is set up here, so the service holds no state.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void openExamPage(BaseView view, ExamPage page) {
        Intent intent = new Intent(view.getContext(), WebViewActivity.class);
        intent.putExtra("url", Constants.getMobileHfs("pages/achievement/myAchievement"));
        intent.putExtra("IS_HIDE_TITLE", true);
        view.getContext().startActivity(intent);
    }
}
