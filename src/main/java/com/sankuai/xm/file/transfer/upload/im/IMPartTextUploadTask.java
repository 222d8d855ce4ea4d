/*
 * Multi-part text upload that keeps all of IMPartFileUploadTask's behaviour and changes only the
 * target endpoint, the multi-text create path from FileServerConfig.
 */
package com.sankuai.xm.file.transfer.upload.im;

import com.sankuai.xm.file.proxy.FileServerConfig;

public class IMPartTextUploadTask extends IMPartFileUploadTask {

    public IMPartTextUploadTask(int channelId, long mUid, String uuid,
                                int channelType, int svcId) {
        super(channelId, mUid, uuid, channelType, svcId);
    }

    @Override
    public String getUrl() {
        return FileServerConfig.buildPanUploadUrl(FileServerConfig.imMultiTextCreatePath);
    }
}
