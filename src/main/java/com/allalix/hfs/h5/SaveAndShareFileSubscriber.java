/*
 * Finishes saveBase64ToLocalFile once the base64 data is written to disk; a null file does
 * nothing. A QQ or WeChat target also starts a web page share through YxShareUtils, and then the
 * file is either handed to the system share flow or opened in a viewer.
 */
package com.allalix.hfs.h5;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.allalix.hfs.R;
import com.allalix.hfs.utils.FileCompat;
import com.allalix.hfs.utils.share.YxShareUtils;
import com.allalix.networkmodule.rx.YxSubscriber;
import com.allalix.yxrequest.apptools.FileJsInterfaceEntity;

import java.io.File;

class SaveAndShareFileSubscriber extends YxSubscriber<File> {

    final CommonJsInterface jsInterface;
    final FileJsInterfaceEntity entity;
    final Boolean isPrint;
    /**
     * 文件名称带后缀
     */
    final String fileName;

    SaveAndShareFileSubscriber(CommonJsInterface callback, FileJsInterfaceEntity fileJsInterfaceEntity, Boolean isPrint, String  fileName) {
        super();
        jsInterface = callback;
        entity = fileJsInterfaceEntity;
        this.isPrint = isPrint;
        this.fileName = fileName;
    }


    @Override
    public void onResult(File file) {
        if (file != null) {
            if (entity.getTarget() == YxShareUtils.TARGET_QQ) {
                new YxShareUtils(jsInterface.getActivity()).shareWebPage("", "", R.drawable.ic_launcher, entity.getData(), SHARE_MEDIA.QQ);
            }
            if (entity.getTarget() == YxShareUtils.TARGET_WECHAT) {
                new YxShareUtils(jsInterface.getActivity()).shareWebPage("", "", R.drawable.ic_launcher, entity.getData(), SHARE_MEDIA.WEIXIN);
            }
            // isPrint is true when the call came from printFile and false from saveFile; sharing
            // shows the stored name with its extension as the file name.
            if (isPrint) {
                FileCompat.shareFile(jsInterface.getActivity(), file, fileName);
            } else {
                FileCompat.openFile(jsInterface.getActivity(), file, "文件打开失败，请下载相关软件~");
            }
        }
    }
}
