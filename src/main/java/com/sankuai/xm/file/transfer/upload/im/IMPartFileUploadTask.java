package com.sankuai.xm.file.transfer.upload.im;

import com.sankuai.xm.file.proxy.FileServerConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.transfer.upload.PartUploadTask;

/**
 * A chat's file sent to the IM file endpoint in parts (the sender's uid, the file's md5, name and
 * the message's channel with the common parameters); IMPartTextUploadTask posts to another endpoint.
 */
public class IMPartFileUploadTask extends PartUploadTask {

    public IMPartFileUploadTask(int channelId, long mUid, String uuid, int channelType, int svcId) {
        super(channelId, mUid, "", uuid, channelType, svcId);
    }

    @Override
    public String buildParams() {
        return RequestHelper.newBuilder()
                .addAll(getCommonParams())
                .add("md5", md5)
                .add("channelId", channelId)
                .add("fileName", getFileName())
                .build();
    }

    @Override
    public String getTag() {
        return "IMPartFileUploadTask";
    }

    @Override
    public String getUrl() {
        return FileServerConfig.buildPanUploadUrl(FileServerConfig.imMultiFileCreatePath);
    }
}
