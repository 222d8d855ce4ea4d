/*
 * Uploads a file to the open-platform file endpoint as a single request, building on the shared
 * single-upload task. The constructor keeps the micro-app id, key and company id. buildParams adds
 * them to the common parameters, md5, channel and file name, skipping an empty id or key and a
 * company id of -1. Unlike the part variant, it keeps the base part size and business type.
 */
package com.sankuai.xm.file.transfer.upload.apps;

import android.text.TextUtils;

import com.sankuai.xm.file.proxy.FileServerConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.transfer.upload.SingleUploadTask;

/**
 * 上传到开放平台
 */
public class AppsSingleFileUploadTask extends SingleUploadTask {

    private String microAppId;
    private String microAppKey;
    private long companyId;

    public AppsSingleFileUploadTask(int channelId,
                                    String microAppId,
                                    String microAppKey,
                                    String uuid, int channelType, int svcId, long companyId) {
        super(channelId, -1L, "", uuid, channelType, svcId);
        this.microAppId = microAppId;
        this.microAppKey = microAppKey;
        this.companyId = companyId;
    }

    @Override
    public void reportUploadStart() {
        super.reportUploadStart();
        // Type 7 is written after the base start report, matching the multi-part file task.
        fileInfo.setFileType(7);
    }

    @Override
    public String buildParams() {
        RequestHelper.ParamBuilder builder = RequestHelper.newBuilder()
                .addAll(getCommonParams())
                .add("md5", md5)
                .add("channelId", channelId)
                .add("fileName", getFileName());
        // A null or empty id or key leaves the parameter out rather than sending a blank value.
        if (!TextUtils.isEmpty(microAppId)) {
            builder.add("microAppId", microAppId);
        }
        if (!TextUtils.isEmpty(microAppKey)) {
            builder.add("microAppKey", microAppKey);
        }
        // -1 marks no company, while every other value, including 0, is sent.
        if (companyId != -1) {
            builder.add("companyId", companyId);
        }
        return builder.build();
    }

    @Override
    public String getTag() {
        return "AppsSingleFileUploadTask";
    }

    @Override
    public String getUrl() {
        return FileServerConfig.buildPanUploadUrl("/7/apps/open/file/create.json");
    }
}
