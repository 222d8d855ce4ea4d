/*
 * Runs as a periodic idle task that trims storage directories by size, in two passes. execute
 * first calls CIPSStrategy.activeLruClean for every key enabled in the "activeLRUConfig" JSON,
 * then walks the business-registered LRU configs. For each business directory, cleanDirectoryByLru
 * calls selectLruFiles to pick entries to remove. It then hands that list to reportCleanResult,
 * which deletes the entries and reports the bytes freed. The three static helpers share no state;
 * each call gets all it needs through its arguments.
 */
package com.meituan.android.cipstorage;

import android.text.TextUtils;

import com.meituan.android.cipstorage.utils.CIPSMetricsUtil;
import com.meituan.android.cipstorage.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

public final class CIPSLRUCleanTask extends CIPSIdleTaskManager.IdleTask {
    static final String LOG_TAG = "CIPSLRUCleanTask";

    /**
     * 清理选出的文件并上报该目录的清理结果
     * @param depth 目录
     * @param lruCleanFiles 待清理的文件列表
     */
    static void reportCleanResult(String depth, List<String> lruCleanFiles) {
        // The total is built from what FileUtil.deleteFile returns per path, so it reflects what
        // the deletes report rather than the sizes measured during selection.
        long totalDeleteSize = 0L;
        for (String lruCleanFile : lruCleanFiles) {
            totalDeleteSize += FileUtil.deleteFile(new File(lruCleanFile));
        }
        // Logging and reporting happen only when the deletes report more than zero bytes freed.
        if (totalDeleteSize > 0) {
            Map<String, Long> detailMap = new HashMap<>();
            detailMap.put("ssu", CIPSStrategy.getStorageSensitiveState());
            detailMap.put("lfls", CIPSStrategy.isLowFreqAndStorageUser() ? 1L : 0L);
            detailMap.put("lfls_trans", CIPSStrategy.isLowFreqAndStorageTrans() ? 1L : 0L);
            // The directory path itself is used as a map key, with the bytes freed under it as its
            // value.
            detailMap.put(depth, totalDeleteSize);
            detailMap.put("completeTime", System.currentTimeMillis());
            Logger.getInstance().logJoined(LOG_TAG, "backgroundLruMaxSizeClean 后台清理完成，detail:", detailMap);
            // 上报清理结果
            CIPSMetricsContext.reportCleanSize("cache", totalDeleteSize, detailMap);
        } else {
            Logger.getInstance().logJoined(LOG_TAG, "backgroundLruMaxSizeClean totalDeleteSize为0，该目录下没有文件:", depth);
        }
    }

    static void cleanDirectoryByLru(String directory, CIPSStrategy.LRUConfig lruConfig) {
        // A null config means no LRU rule applies to this directory, so nothing is selected or
        // deleted.
        if (lruConfig == null) {
            Logger.getInstance().logJoined(LOG_TAG, "execute 普通用户未配置指定目录LRUConfig:", directory);
            return;
        }
        // This writes to the caller's config object, so the change persists on whatever instance
        // getLruConfig returned.
        lruConfig.strategy = 4;
        List<String> lruCleanFiles = selectLruFiles(directory, lruConfig);
        // Null covers a missing directory, an empty directory and a directory already within its
        // limit.
        if (lruCleanFiles != null) {
            Logger.getInstance().logJoined(LOG_TAG, " lruCleanFiles:", lruCleanFiles);
            reportCleanResult(directory, lruCleanFiles);
        }
    }

    /**
     * 根据lru策略选择文件
     *
     * @param directory 目录
     * @param lruConfig lru配置信息
     * @return 符合条件的文件列表
     */
    static List<String> selectLruFiles(String directory, CIPSStrategy.LRUConfig lruConfig) {
        File rootFile = new File(directory);
        if (!rootFile.exists() || !rootFile.isDirectory()) {
            Logger.getInstance().logJoined(LOG_TAG, "recordLruMaxSizeCleanOneDepth rootFile不存在或不是目录:", directory);
            return null;
        }
        // Only direct children are considered; listFiles returns null if the directory cannot be
        // read.
        File[] files = rootFile.listFiles();
        if (files == null || files.length <= 0) {
            Logger.getInstance().logJoined(LOG_TAG, "recordLruMaxSizeCleanOneDepth rootFile目录下没有文件:", directory);
            return null;
        }

        // 统计目录总大小，并按时间戳收集可清理的文件
        long totalSize = 0;
        // Candidates are ordered by FileWithTimestamp's own comparison, and pollFirst later takes
        // the lowest. If two entries compare equal, the TreeSet keeps just one of them.
        TreeSet<CIPSCacheCleanTask.CacheCleaner.FileWithTimestamp> fileList = new TreeSet<>();
        for (File file : files) {
            long size = CIPUtil.getFileSize(file);
            // Whitelisted entries are still counted here, so they use up part of the limit even
            // though they can never be chosen.
            totalSize += size;
            if (!CIPSMetricsUtil.isNotExcluded(lruConfig.whitelist, file, false)) {
                continue;
            }

            CIPSCacheCleanTask.CacheCleaner.FileWithTimestamp fileWithTimestamp = new CIPSCacheCleanTask.CacheCleaner.FileWithTimestamp(new CIPSFileInfo(file).getAccessTime(), file);
            // The measured size is stored in unusedValue so the loop below can subtract it without
            // measuring again.
            fileWithTimestamp.unusedValue = size;
            fileList.add(fileWithTimestamp);
        }

        List<String> lruCleanFiles = new ArrayList<>();
        // maxSize is in megabytes; for example, 100 becomes 104857600 bytes.
        long maxSize = lruConfig.maxSize * 1048576L;
        // 超出大小，按照时间排序删除文件
        while (totalSize > maxSize) {
            CIPSCacheCleanTask.CacheCleaner.FileWithTimestamp removeFile = fileList.pollFirst();
            // The loop breaks when the candidates run out, so whitelisted files can leave the
            // total above the limit.
            if (removeFile == null) {
                break;
            }
            totalSize -= removeFile.unusedValue;
            lruCleanFiles.add(removeFile.file.getAbsolutePath());
        }

        // 没有文件需要删除跳过报告
        if (lruCleanFiles.isEmpty()) {
            Logger.getInstance().logJoined(LOG_TAG, "recordLruMaxSizeCleanOneDepth " +
                    "该目录下的文件总大小小于maxSize:", lruConfig.maxSize, "不记录:", directory);
            return null;
        }

        return lruCleanFiles;
    }

    @Override
    void execute(ICIPSStrategyController strategyController) {
        // 清理config内的业务
        JSONObject lruConfigJson = strategyController.getConfigValue("activeLRUConfig", new JSONObject());
        if (lruConfigJson != null && lruConfigJson.length() > 0) {
            Iterator<String> keys = lruConfigJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject value = lruConfigJson.optJSONObject(key);
                if (value != null && value.optBoolean("enable", false)) {
                    CIPSStrategy.activeLruClean(key);
                }
            }
        }

        // 清理业务注册的LRU配置
        Map<String, ICIPSStrategyController.BusinessLRUConfig> lruConfigs = strategyController.getBusinessLruConfigs();
        if (lruConfigs == null || lruConfigs.size() <= 0) {
            return;
        }

        for (Map.Entry<String, ICIPSStrategyController.BusinessLRUConfig> entry : lruConfigs.entrySet()) {
            String directory = entry.getKey();
            ICIPSStrategyController.BusinessLRUConfig businessLRUConfig = entry.getValue();
            if (!TextUtils.isEmpty(directory)) {
                // Entries with an empty directory path are skipped; a null config from
                // getLruConfig is handled inside cleanDirectoryByLru.
                cleanDirectoryByLru(directory, CIPSStrategy.getLruConfig(businessLRUConfig));
            }
        }
    }

    @Override
    boolean isAvailable(ICIPSStrategyController strategyController) {
        return true;
    }

    @Override
    String getTaskName() {
        return "clean.lru";
    }

    @Override
    protected long getIntervalSeconds(ICIPSStrategyController strategyController) {
        // 12 hours, that is 43200 seconds.
        return 12 * 60 * 60L;
    }
}
