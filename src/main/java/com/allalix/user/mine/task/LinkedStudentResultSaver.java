/*
 * Passes an update-linked-student HTTP result through an Rx map step unchanged, first saving its
 * data to HfsCommonPref when the response code is 0.
 */
package com.allalix.user.mine.task;

import com.allalix.hfs.HfsCommonPref;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.yxrequest.userCenter.entity.UserSnapshot;

import io.reactivex.functions.Function;

/**
 * Stores the updated linked student data when the request succeeded.
 */
public final class LinkedStudentResultSaver implements Function<YxHttpResult<UserSnapshot.LinkedStudentBean>, YxHttpResult<UserSnapshot.LinkedStudentBean>> {

    public static final LinkedStudentResultSaver INSTANCE = new LinkedStudentResultSaver();

    private LinkedStudentResultSaver() {
    }

    @Override
    public final YxHttpResult<UserSnapshot.LinkedStudentBean> apply(YxHttpResult<UserSnapshot.LinkedStudentBean> t)
            throws Exception {
        // Only code 0 counts. getData() is saved even if it is null, and failures reach the stream
        // untouched.
        if (t.getCode() == 0) {
            HfsCommonPref.saveLinkedStudent(t.getData());
        }
        return t;
    }
}
