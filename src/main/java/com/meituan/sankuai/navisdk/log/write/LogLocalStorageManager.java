/*
 * Keeps the SDK's log directory under the configured size limit by deleting the oldest files.
 * trimPeriodically is what the writer calls after writing; it limits the costly directory scan to
 * once per ten-minute interval, with the first call always scanning. trimLogs measures the
 * directory and, when it is at or over the limit, sorts all files newest first and deletes from
 * the end of the list until enough size has been removed.
 */
package com.meituan.sankuai.navisdk.log.write;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.log.ILogManagerContext;
import com.meituan.sankuai.navisdk.log.common.LogCloudConfigManager;
import com.meituan.sankuai.navisdk.log.common.LogFileManager;
import com.meituan.sankuai.navisdk.log.utils.FileUtil;
import com.meituan.sankuai.navisdk.utils.FileSizeUtil;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.RecordFileUtil;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 日志本地存储管理类
 */
public class LogLocalStorageManager {

    @NonNull
    private ILogManagerContext context;
    @NonNull
    private LogFileManager fileManager;
    @NonNull
    LogCloudConfigManager cloudConfigManager;

    public LogLocalStorageManager(@NonNull ILogManagerContext context, @NonNull LogFileManager fileManager, @NonNull LogCloudConfigManager cloudConfigManager) {
        this.context = context;
        this.fileManager = fileManager;
        this.cloudConfigManager = cloudConfigManager;
    }

    /**
     * 日志磁盘空间占用检查间隔。
     */
    public static final int CHECK_INTERVAL_MS = 10 * 60 * 1000;
    /**
     * -1 marks that no check has run yet, so the first call trims at once.
     */
    private long lastCheckTime = -1;

    /**
     * 定时清理本地导航日志文件
     */
    public void trimPeriodically() {
        long timestamp = System.currentTimeMillis();
        // With the last check at t, a call at t + 600000 ms is not past the interval; the next
        // scan happens from t + 600001 ms on.
        boolean restart = lastCheckTime < 0 || timestamp - lastCheckTime > CHECK_INTERVAL_MS;
        if (restart) {
            trimLogs(fileManager.getBaseDir());
            lastCheckTime = timestamp;
        }
    }

    /**
     * 清理SDK本地日志
     * @param sdkFolder 日志根目录路径
     */
    public void trimLogs(String sdkFolder) {
        // sizeDiff is how much must be removed; a negative value means the directory is under the
        // limit and nothing is deleted.
        double fileSize = FileSizeUtil.getFileSize(sdkFolder, 3);
        double sizeDiff = fileSize - (BaseConfig.getInstance().getLogConfig().getLogSizeLimit());
        if (sizeDiff < 0) {
            return;
        }
        // Files are listed from the file manager's base directory, recursively through FileUtil.
        List<File> allLogFiles = FileUtil.listAllFiles(new File(fileManager.getBaseDir()));
        //日志文件排序
        Collections.sort(allLogFiles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                long time1 = FileUtil.getCreationTime(o1);
                long time2 = FileUtil.getCreationTime(o2);
                if (time1 == time2) return 0;
                // A later creation time sorts first, so the list runs newest to oldest and the
                // loop below walks it backward from the oldest.
                return time1 > time2 ? -1 : 1;
            }
        });

        //日志文件列表, 先删除较旧文件
        int size = ListUtils.listSize(allLogFiles);
        for (int i = size - 1; i >= 0; i --) {
            // Deletion stops once the removed sizes bring the excess below zero; an excess of 5
            // with oldest files of 3 and 4 removes both, leaving -2.
            if (sizeDiff < 0) {
                break;
            }

            File file = ListUtils.getListElement(allLogFiles, i);
            double deleteFileSize = FileSizeUtil.getFileSize(file.getAbsolutePath(), 3);
            // A failed deletion does not reduce the excess, so the loop moves on to the next newer
            // file.
            boolean delete = RecordFileUtil.deleteRecursively(file);
            if (delete) {
                sizeDiff -= deleteFileSize;
            }
        }

    }

}
