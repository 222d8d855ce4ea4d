/*
 * Deletes configured files during idle time and reports how many bytes were freed. The task runs
 * when business cleaning is enabled and makes two passes. In the first, each non-empty path in the
 * strategy's white list is deleted outright. In the second, each path in the abnormalFiles config
 * is deleted only when its current size exceeds the megabyte limit given for it. Each pass
 * collects the bytes freed per path into a map and reports them under its own category.
 */
package com.meituan.android.cipstorage;

import android.text.TextUtils;
import android.util.ArrayMap;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class CIPSZombieCleanTask extends CIPSIdleTaskManager.IdleTask {
    @Override
    void execute(ICIPSStrategyController strategy) {
        reportZombieFiles(strategy.getWhiteList());
        reportAbnormalFiles(strategy);
    }

    @Override
    boolean isAvailable(ICIPSStrategyController strategy) {
        return strategy.isBusinessCleanEnabled();
    }

    @Override
    String getTaskName() {
        return "clean.zombie";
    }

    /**
     * Reads abnormalFiles as an object mapping paths to limits. A missing or empty object, empty
     * keys and non-positive limits are all skipped, and nothing is reported unless at least one
     * deletion freed bytes.
     */
    private static void reportAbnormalFiles(ICIPSStrategyController strategy) {
        if (strategy == null) {
            return;
        }
        JSONObject fileConfig = strategy.getConfigValue("abnormalFiles", new JSONObject());
        if (fileConfig != null && fileConfig.length() > 0) {
            Map<String, Long> fileMap = new HashMap<>();
            Iterator<String> it = fileConfig.keys();
            long result = 0;
            long deleteResult;
            while (it.hasNext()) {
                String filePath = it.next();
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }
                // Configured limit is in MB
                long fileSize = fileConfig.optLong(filePath, 0L);
                if (fileSize > 0) {
                    long size = CIPUtil.getFileSize(new File(filePath));
                    // A limit of 5 becomes 5 * 1024 * 1024 = 5242880 bytes, and the file is
                    // deleted only when it is strictly larger.
                    if (size > fileSize * 1024 * 1024) {
                        deleteResult = FileUtil.deleteFile(new File(filePath));
                        if (deleteResult > 0) {
                            result += deleteResult;
                            fileMap.put(filePath, deleteResult);
                        }
                    }
                }
            }
            if (result > 0) {
                CIPSMetricsContext.reportCleanSize("abnormal", result, fileMap);
            }
        }
    }

    /**
     * Deletes each non-empty path unconditionally and records only deletions that freed bytes;
     * unlike the abnormal pass, this one reports whenever the list is non-empty, even with a total
     * of zero.
     */
    public static void reportZombieFiles(List<String> whiteList) {
        if (whiteList == null || whiteList.isEmpty()) {
            return;
        }
        Map<String, Long> fileMap = new ArrayMap<>();
        long result = 0;
        long deleteResult;
        for (String str : whiteList) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            deleteResult = FileUtil.deleteFile(new File(str));
            if (deleteResult > 0) {
                result += deleteResult;
                fileMap.put(str, deleteResult);
            }
        }
        CIPSMetricsContext.reportCleanSize("zombie", result, fileMap);
    }
}
