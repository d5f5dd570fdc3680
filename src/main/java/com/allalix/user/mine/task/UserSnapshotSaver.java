/*
 * Rx map step that saves a user snapshot through HfsCommonPref and passes the HTTP result on
 * unchanged.
 */
package com.allalix.user.mine.task;

import com.allalix.hfs.HfsCommonPref;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.yxrequest.userCenter.entity.UserSnapshot;

import io.reactivex.functions.Function;

/**
 * Stores the user snapshot when the request succeeded and carries data.
 */
public final class UserSnapshotSaver implements Function<YxHttpResult<UserSnapshot>,
        YxHttpResult<UserSnapshot>> {

    public static final UserSnapshotSaver INSTANCE = new UserSnapshotSaver();

    private UserSnapshotSaver() {
    }

    @Override
    public final YxHttpResult<UserSnapshot> apply(YxHttpResult<UserSnapshot> t)
            throws Exception {
        // Success here means isSuccess(), not a code comparison. A successful result with null
        // data is passed through without being saved.
        if (t.isSuccess()) {
            UserSnapshot snapshot = t.getData();
            if (snapshot != null) {
                HfsCommonPref.saveUserSnapshot(snapshot);
            }
        }
        return t;
    }
}
