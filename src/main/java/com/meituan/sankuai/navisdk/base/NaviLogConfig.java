/*
 * Carries log upload settings with fixed defaults and read-only getters; the only shown way to
 * change them is fromInstance, which overwrites every field from another config.
 */
package com.meituan.sankuai.navisdk.base;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 日志上传配置
 */
@Keep
public class NaviLogConfig {

    // 是否允许日志上传
    private boolean enable = false;
    // 是否上传到S3
    private boolean isS3Upload = false;
    // 上传到s3的dir路径
    private String s3Dir = "v1";
    // 日志长度上限
    private int logSizeLimit = 128;
    // 重试次数
    private int retryTimes = 10;
    private boolean isMinuteFile = false;
    // 是否使用新格式
    private boolean isLogWriteNewStyle = false;
    /**
     * Stays null unless fromInstance copies a non-null map from another config.
     */
    private Map<String ,Integer> uploadTypes;


    /**
     * Copies each field one by one; uploadTypes is assigned by reference, so both configs then
     * share one map and see each other's changes to it. The argument must be non-null because it
     * is dereferenced directly.
     */
    public void fromInstance(@NonNull NaviLogConfig config) {
        this.enable = config.enable;
        this.isS3Upload = config.isS3Upload;
        this.uploadTypes = config.uploadTypes;
        this.s3Dir = config.s3Dir;
        this.logSizeLimit = config.logSizeLimit;
        this.retryTimes = config.retryTimes;
        this.isMinuteFile = config.isMinuteFile;
        this.isLogWriteNewStyle = config.isLogWriteNewStyle;
    }

    public boolean enable(){
        return enable;
    }

    public int getLogSizeLimit() {
        return logSizeLimit;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public String getS3Dir() {
        return s3Dir;
    }

    public Map<String, Integer> getUploadTypes() {
        return uploadTypes;
    }

    public boolean isLogWriteNewStyle() {
        return isLogWriteNewStyle;
    }

    public boolean isMinuteFile() {
        return isMinuteFile;
    }

    public boolean isS3Upload() {
        return isS3Upload;
    }
}
