/*
 * Fire and forget: the disposable from subscribeWith is dropped, so the report is never cancelled
 * nor tied to a screen, and each call sends one ActionReq holding "credit" and page.
 */
package com.allalix.hfs.credit.task;

import com.allalix.networkmodule.rx.YxSchedulers;
import com.allalix.networkmodule.rx.YxSubscriber;
import com.allalix.yxrequest.ServiceCreator;
import com.allalix.yxrequest.action.ActionReq;
import com.allalix.yxrequest.action.ActionService;

/** Reports an operation that earns credit (a page the user opened) as an action point. */
public class PostOperationTask {
    public void postOperation(String page) {
        ServiceCreator.create(ActionService.class).postAction(new ActionReq("credit", page))
                .compose(YxSchedulers.ioToMain())
                .subscribeWith(YxSubscriber.create());
    }
}
