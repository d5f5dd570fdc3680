/*
 * Bound to one activity: show routes through ARouter with REQUEST_GRADE, so the picker's result
 * returns to that activity's onActivityResult under request code 1001.
 */
package com.allalix.hfs.base;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Opens the grade picker for the selected student, for a result (request 1001).
 */
public class GradeSelectHelper {
    public static final int REQUEST_GRADE = 1001;
    private final Activity activity;

    public GradeSelectHelper(Activity activity) {
        this.activity = activity;
    }

    /** Opens the picker with grade (may be empty) chosen. */
    public void show(String grade) {
        ARouter.getInstance().build("/user/activity/RGVSettingActivity").withString("grade", grade)
                .navigation(activity, REQUEST_GRADE);
    }
}
