/*
 * Finishes shareFileToSocialMedia after the file is written. QQ gets the stored path through
 * shareLocalFile, WeChat gets the File object through shareFile; any other target, or a null file,
 * does nothing. filePath is the same path the writer used, so it names the file QQ receives.
 */
package com.allalix.hfs.h5;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.allalix.hfs.utils.share.YxShareUtils;
import com.allalix.networkmodule.rx.YxSubscriber;
import com.allalix.yxrequest.apptools.FileJsInterfaceEntity;

import java.io.File;

class ShareFileSubscriber extends YxSubscriber<File> {

    final CommonJsInterface jsInterface;
    final FileJsInterfaceEntity entity;
    final String filePath;

    ShareFileSubscriber(CommonJsInterface callback, FileJsInterfaceEntity fileJsInterfaceEntity, String filePath) {
        super();
        jsInterface = callback;
        entity = fileJsInterfaceEntity;
        this.filePath = filePath;
    }


    @Override
    public void onResult(File file) {
        if (null != file) {
            if (entity.getTarget() == YxShareUtils.TARGET_QQ) {
                new YxShareUtils(jsInterface.getActivity()).shareLocalFile(jsInterface.getActivity(), filePath, entity.getTarget());
            }
            if (entity.getTarget() == YxShareUtils.TARGET_WECHAT) {
                new YxShareUtils(jsInterface.getActivity()).shareFile(file, SHARE_MEDIA.WEIXIN);
            }
        }
    }
}
