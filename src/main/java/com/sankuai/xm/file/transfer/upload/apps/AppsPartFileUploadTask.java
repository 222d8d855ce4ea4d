/*
 * Uploads a file in parts to the open-platform multi-file endpoint, building on the shared
 * part-upload task. The constructor stores the micro-app id, key and company id. buildParams later
 * appends them after the common parameters, md5, channel and file name, and drops any that are
 * empty or, for the company, equal to -1. Part size, tag, business type and URL are fixed
 * overrides.
 */
package com.sankuai.xm.file.transfer.upload.apps;

import android.text.TextUtils;

import com.sankuai.xm.file.proxy.FileServerConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.transfer.upload.PartUploadTask;

/**
 * 上传到开放平台
 */
public class AppsPartFileUploadTask extends PartUploadTask {

    private String microAppId;
    private String microAppKey;
    /**
     * -1 means no company, and buildParams then leaves the field out of the request.
     */
    private long companyId;

    public AppsPartFileUploadTask(int channelId,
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
        // The base report runs first, and only then is the file info marked with type 7.
        super.reportUploadStart();
        fileInfo.setFileType(7);
    }

    @Override
    public String buildParams() {
        RequestHelper.ParamBuilder builder = RequestHelper.newBuilder()
                .addAll(getCommonParams())
                .add("md5", md5)
                .add("channelId", channelId)
                .add("fileName", getFileName());
        if (!TextUtils.isEmpty(microAppId)) {
            builder.add("microAppId", microAppId);
        }
        if (!TextUtils.isEmpty(microAppKey)) {
            builder.add("microAppKey", microAppKey);
        }
        // Only -1 counts as absent, so a company id of 0 is still sent.
        if (companyId != -1) {
            builder.add("companyId", companyId);
        }
        return builder.build();
    }

    @Override
    public long getPartSize() {
        // 10 * 1024 * 1024 * 2 = 20,971,520 bytes (20 MiB). The product fits in an int, so it does
        // not overflow before being widened to long.
        return 10 * 1024 * 1024 * 2;
    }

    @Override
    public String getTag() {
        return "AppsPartFileUploadTask";
    }

    @Override
    public String getBizType() {
        return "APPS_OPEN";
    }

    @Override
    public String getUrl() {
        return FileServerConfig.buildPanUploadUrl("/7/apps/open/multi/file/create.json");
    }
}
