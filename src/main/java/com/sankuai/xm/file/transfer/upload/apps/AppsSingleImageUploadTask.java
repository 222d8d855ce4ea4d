/*
 * Uploads an image to the open-platform image endpoint as a single request, building on the shared
 * single-upload task. The micro-app id, key and company id come from the constructor. The big and
 * thumb flags default to false and can be set before buildParams reads them. The request always
 * carries md5, file name, both flags and the channel, and adds the micro-app fields and company id
 * only when present.
 */
package com.sankuai.xm.file.transfer.upload.apps;

import android.text.TextUtils;

import com.sankuai.xm.file.proxy.FileServerConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.transfer.upload.SingleUploadTask;

/**
 * 上传到开放平台
 */
public class AppsSingleImageUploadTask extends SingleUploadTask {

    private String microAppId;
    private String microAppKey;
    private long companyId;
    /**
     * 原图
     */
    private boolean big = false;
    /**
     * 生成缩图
     */
    private boolean thumb = false;

    public AppsSingleImageUploadTask(int channelId,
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
        // Type 6 is set after the base start report has run, as in the multi-part image task.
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
        // Each optional field is tested on its own, so an id can be sent without a key and the
        // reverse.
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
    public String getTag() {
        return "AppsSingleImageUploadTask";
    }

    @Override
    public String getUrl() {
        return FileServerConfig.buildPanUploadUrl("/7/apps/open/image/create.json");
    }

    /**
     * This takes effect only if called before buildParams, the one place the flag is read.
     */
    public void setBig(boolean big) {
        this.big = big;
    }

    public void setThumb(boolean thumb) {
        this.thumb = thumb;
    }
}
