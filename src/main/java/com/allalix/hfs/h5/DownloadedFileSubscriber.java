/*
 * Finishes the image download started by downloadImageLocal. A file is passed to
 * MediaScannerConnection so galleries list it, then a success toast shows and WeChat is opened; a
 * null result shows a download failure toast.
 */
package com.allalix.hfs.h5;

import android.media.MediaScannerConnection;

import com.allalix.hfs.utils.WXUtil;
import com.allalix.networkmodule.rx.YxSubscriber;
import com.allalix.utils.ToastUtils;

import java.io.File;

class DownloadedFileSubscriber extends YxSubscriber<File> {

    final CommonJsInterface jsInterface;

    DownloadedFileSubscriber(CommonJsInterface callback) {
        super();
        jsInterface = callback;
    }

    @Override
    public void onResult(File file) {
        if (file != null) {
            // Both callbacks are left null, so the scan runs without reporting back.
            MediaScannerConnection
                    .scanFile(jsInterface.getActivity(), new String[]{file.toString()},
                            null, null);
            ToastUtils.show(jsInterface.getActivity(), "保存成功");
            WXUtil.openWeChat(jsInterface.getActivity());
        } else {
            ToastUtils.show(jsInterface.getActivity(), "下载失败");
        }
    }

    /** A download that gave no file ends here: RxJava 2 takes no null item. */
    @Override
    public void onError(Throwable t) {
        super.onError(t);
        onResult(null);
    }
}
