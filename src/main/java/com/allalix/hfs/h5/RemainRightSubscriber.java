/*
 * Handles the remaining rights response requested by getRemainRight. Only code 0 with data moves
 * on, through onGetRemainRightSuc, to the page's beginExport; any other response shows the server
 * message as a toast, or an empty one when the result is null.
 */
package com.allalix.hfs.h5;

import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.networkmodule.rx.YxSubscriber;
import com.allalix.yxrequest.apptools.RemainRightResult;

class RemainRightSubscriber extends YxSubscriber<YxHttpResult<RemainRightResult>> {

    final CommonJsInterface jsInterface;

    RemainRightSubscriber(CommonJsInterface callback) {
        super();
        jsInterface = callback;
    }


    @Override
    public void onResult(YxHttpResult<RemainRightResult> result) {
        if (result != null && result.getCode() == 0 && result.getData() != null) {
            jsInterface.onGetRemainRightSuc(result.getData());
        } else {
            jsInterface.getActivity().showToast(result == null ? "" : result.getMsg());
        }
    }
}
