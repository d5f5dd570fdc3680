/*
 * Receives the PDF written by exportBase64Pdf: opens the file in an external viewer, calls the
 * page's exportSuccess and reports the entity's question ids through exportTag. A null result does
 * nothing, so the page gets no success call.
 */
package com.allalix.hfs.h5;

import com.allalix.hfs.utils.FileCompat;
import com.allalix.networkmodule.rx.YxSubscriber;
import com.allalix.yxrequest.apptools.ExportBase64Entity;

import java.io.File;

class ExportPdfSubscriber extends YxSubscriber<File> {

    final CommonJsInterface jsInterface;
    final ExportBase64Entity entity;

    ExportPdfSubscriber(CommonJsInterface callback, ExportBase64Entity exportBase64Entity) {
        super();
        jsInterface = callback;
        entity = exportBase64Entity;
    }

    @Override
    public void onResult(File file) {
        if (null != file) {
            FileCompat.openFile(jsInterface.getActivity(), file, "文件打开失败，请下载相关软件~");
            jsInterface.mWebView.evaluateJavascript("javascript:exportSuccess()", null);
            jsInterface.exportTag(entity.getQids());
        }
    }
}
