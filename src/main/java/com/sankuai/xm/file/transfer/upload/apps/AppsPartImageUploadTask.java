/*
 * Uploads an image in parts to the open-platform multi-image endpoint, building on the shared
 * part-upload task. The constructor takes the micro-app id, key and company id. setBig and
 * setThumb may change the two image flags before buildParams reads them. Every request carries
 * md5, file name, both flags and the channel after the common parameters. The micro-app fields and
 * company id are added only when non-empty or not -1.
 */
package com.sankuai.xm.file.transfer.upload.apps;

import android.text.TextUtils;

import com.sankuai.xm.file.proxy.FileServerConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.transfer.upload.PartUploadTask;

/**
 * 上传到开放平台
 */
public class AppsPartImageUploadTask extends PartUploadTask {

    private String microAppId;
    private String microAppKey;
    private long companyId;
    /**
     * These flags are sent on every request and are false unless the setters are called before
     * buildParams runs.
     */
    private boolean big = false;
    private boolean thumb = false;

    public AppsPartImageUploadTask(int channelId,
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
        // This is set after the base report has run, so type 6 is applied to the file info only
        // once that call returns.
        fileInfo.setFileType(6);
    }

    @Override
    public String buildParams() {
        RequestHelper.ParamBuilder builder = RequestHelper.newBuilder()
                .addAll(getCommonParams())
                .add("md5", md5)
                .add("fileName", getFileName())
                .add("big", big)
                .add("thumb", thumb)
                .add("channelId", channelId);
        // TextUtils.isEmpty is true for null as well as "", so a missing id simply drops the
        // parameter.
        if (!TextUtils.isEmpty(microAppId)) {
            builder.add("microAppId", microAppId);
        }
        if (!TextUtils.isEmpty(microAppKey)) {
            builder.add("microAppKey", microAppKey);
        }
        if (companyId != -1) {
            builder.add("companyId", companyId);
        }
        return builder.build();
    }

    @Override
    public long getPartSize() {
        // 20 MiB parts, the same as the file variant: 10 * 1024 * 1024 * 2 = 20,971,520 bytes,
        // computed in int without overflow.
        return 10 * 1024 * 1024 * 2;
    }

    @Override
    public String getTag() {
        return "AppsPartImageUploadTask";
    }

    @Override
    public String getBizType() {
        return "APPS_OPEN";
    }

    @Override
    public String getUrl() {
        return FileServerConfig.buildPanUploadUrl("/7/apps/open/multi/image/create.json");
    }

    public void setBig(boolean big) {
        this.big = big;
    }

    public void setThumb(boolean thumb) {
        this.thumb = thumb;
    }
}
