/*
 * Builds the remote object key for a log file by joining a fixed platform prefix, the S3 directory
 * from the shared log config, the app package name and the file's path relative to the log base
 * directory with the zip suffix stripped.
 */
package com.meituan.sankuai.navisdk.log.upload;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.log.ILogManagerContext;
import com.meituan.sankuai.navisdk.log.common.LogCloudConfigManager;
import com.meituan.sankuai.navisdk.log.common.LogFileManager;

import java.io.File;

/**
 * 远端存储管理类，用于配置和管理日志文件的远端存储。
 */
public class LogRemoteStorageManager {
    @NonNull
    private LogFileManager logFileManager;
    @NonNull
    private LogCloudConfigManager cloudConfigManager;
    @NonNull
    private ILogManagerContext logManagerContext;

    public LogRemoteStorageManager(@NonNull ILogManagerContext logManagerContext,
                                   @NonNull LogFileManager logFileManager,
                                   @NonNull LogCloudConfigManager cloudConfigManager) {
        this.logManagerContext = logManagerContext;
        this.logFileManager = logFileManager;
        this.cloudConfigManager = cloudConfigManager;
    }

    /**
     * 将文件路径转换成相对路径
     */
    private String toRelativePath(File file) {
        if (file == null) {
            return null;
        }
        // Both replace calls remove every occurrence, not just a prefix or suffix; e.g. base
        // "/logs" and "/logs/x/f-1.zip" give "/x/f-1", so the raw file and its zip map to the same
        // key.
        return file.getPath().replace(logFileManager.getBaseDir(), "").replace(".zip", "");
    }

    /**
     * 构建日志的远端存储路径
     */
    public String buildRemoteKey(File file) {
        // A null file makes toRelativePath return null, which string concatenation appends as the
        // text "null".
        return "Android" + File.separator
                + BaseConfig.getInstance().getLogConfig().getS3Dir() + File.separator
                + logManagerContext.getContext().getPackageName()
                + toRelativePath(file);
    }
}
