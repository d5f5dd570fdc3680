package com.allalix.user.mine.task;

import com.allalix.hfs.HfsCommonPref;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.yxrequest.userCenter.entity.UserSnapshot;

import io.reactivex.functions.Function;

/**
 * Stores the linked student data when the request succeeded.
 */
public final class LinkedStudentSaver implements Function<YxHttpResult<UserSnapshot.LinkedStudentBean>, YxHttpResult<UserSnapshot.LinkedStudentBean>> {

    /**
     * Stateless, so one shared instance serves every stream.
     */
    public static final LinkedStudentSaver INSTANCE = new LinkedStudentSaver();

    private LinkedStudentSaver() {
    }

    /**
     * Success means code 0. getData() is passed to HfsCommonPref.saveLinkedStudent even when it is
     * null. The result is always returned as is.
     */
    @Override
    public final YxHttpResult<UserSnapshot.LinkedStudentBean> apply(YxHttpResult<UserSnapshot.LinkedStudentBean> t)
            throws Exception {
        if (t.getCode() == 0) {
            HfsCommonPref.saveLinkedStudent(t.getData());
        }
        return t;
    }
}
