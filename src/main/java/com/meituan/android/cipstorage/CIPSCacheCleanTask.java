/*
 * Periodic idle task that trims the app's internal and external cache trees. execute builds one
 * CacheCleaner per tree root from the shared LRU config. Each cleaner deletes files by age, by
 * total size, or by age and then size, depending on its strategy code, and reports the bytes
 * removed. The task's availability check runs between the two trees and before each directory scan
 * entry, so the owning manager can stop the work partway.
 */
package com.meituan.android.cipstorage;

import com.meituan.android.cipstorage.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 空闲任务清理缓存
 *
 */
final class CIPSCacheCleanTask extends CIPSIdleTaskManager.IdleTask {

    static final String TAG = "CIPSCacheCleanTask";

    /**
     * Keys of the result maps built by the cleaning passes, which are also sent with the size
     * report. The MAX pair comes from cleanByMaxSize and the DURATION pair from cleanByDuration.
     */
    static final String MAX_DEL_SIZE_KEY = "maxDelSize";

    static final String MAX_NOT_DEL_SIZE_KEY = "maxNotDelSize";

    static final String DURATION_DEL_SIZE_KEY = "durationDelSize";

    static final String DURATION_NOT_DEL_SIZE_KEY = "durationNotDelSize";

    static final String STRATEGY_KEY = "strategy";

    /**
     * Cleans one directory tree. Fields are fixed at construction and each clean call rescans the
     * disk.
     */
    static class CacheCleaner {

        /**
         * Reference time for age checks, taken once so every file in a pass is compared against
         * the same moment.
         */
        private final long startTimeSeconds;

        /**
         * Age threshold in seconds: files accessed within this span of startTimeSeconds are kept.
         * Defaults to one day (86400).
         */
        private long minInterval = 60 * 60 * 24;
        /**
         * Paths protected from deletion, checked through FileUtil.isInList. Stays null when no
         * whitelist is configured.
         */
        private List<String> excludes;
        private final String dirPath;
        private final CIPSIdleTaskManager.IdleTask task;
        /**
         * Size budget in bytes. Stays -1 unless strategy 4 or 6 sets it.
         */
        private long maxSize = -1;
        // 4: max size lru, 5: duration lru, 6: duration + max size lru
        private int strategy = 5;

        CacheCleaner(String dirPath, long minInterval, List<String> excludes, CIPSIdleTaskManager.IdleTask task) {
            this.startTimeSeconds = System.currentTimeMillis() / 1000;
            this.dirPath = dirPath;
            this.minInterval = minInterval;
            this.excludes = excludes;
            this.task = task;
        }

        /**
         * Converts config units: maxSize is in megabytes, so 100 becomes 104857600 bytes, and
         * duration is in days, so 7 becomes 604800 seconds. A null config, or a strategy code
         * other than 4, 5 or 6, leaves the defaults: the duration strategy with a one-day
         * threshold.
         */
        CacheCleaner(String dirPath, CIPSStrategy.LRUConfig lruConfig, CIPSIdleTaskManager.IdleTask task) {
            this.startTimeSeconds = System.currentTimeMillis() / 1000;
            this.dirPath = dirPath;
            if (lruConfig != null) {
                if (lruConfig.whitelist != null && lruConfig.whitelist.size() > 0) {
                    // Copied into a new list so later changes to the config's whitelist do not
                    // alter this cleaner's excludes.
                    this.excludes = new ArrayList<>(lruConfig.whitelist);
                }
                if (lruConfig.strategy == 4) {
                    this.maxSize = lruConfig.maxSize * 1024L * 1024;
                    this.strategy = 4;
                } else if (lruConfig.strategy == 5) {
                    this.minInterval = lruConfig.duration * 24 * 60 * 60;
                    this.strategy = 5;
                } else if (lruConfig.strategy == 6) {
                    this.maxSize = lruConfig.maxSize * 1024L * 1024;
                    this.minInterval = lruConfig.duration * 24 * 60 * 60;
                    this.strategy = 6;
                }
            }
            this.task = task;
        }

        /**
         * Deletes every non-excluded file whose access time is at least minInterval seconds away
         * from startTimeSeconds, and returns the deleted and kept byte totals. Single-element
         * arrays let the anonymous observer update those totals.
         */
        private Map<String, Long> cleanByDuration() {
            final long[] delSize = {0};
            final long[] notDelSize = {0};
            CIPSScanner.scan(new File(dirPath), true, new CIPSScanner.ScanObserver() {
                @Override
                public void onScanned(File file, Map<File, CIPSFileInfo> itemsInfo) {
                    // Counts the entries still present. Reaching zero means every listed entry was
                    // removed; for example, three entries with two deleted leaves s at 1, so the
                    // directory stays.
                    int s = itemsInfo.size();
                    for (Map.Entry<File, CIPSFileInfo> entry : itemsInfo.entrySet()) {
                        CIPSFileInfo cipsFileInfo = entry.getValue();
                        // Math.abs also keeps files whose access time lies up to minInterval after
                        // startTimeSeconds.
                        if (Math.abs(startTimeSeconds - cipsFileInfo.getAccessTime()) < minInterval) {
                            notDelSize[0] += entry.getKey().length();
                            continue;
                        }
                        File subFile = entry.getKey();
                        if (!shouldDelete(subFile)) {
                            notDelSize[0] += entry.getKey().length();
                            continue;
                        }
                        delSize[0] += subFile.length();
                        s--;
                        // The length is added before delete because File.length reads 0 once the
                        // file is gone.
                        subFile.delete();
                    }
                    // every file was deleted, remove the directory
                    if (s <= 0) {
                        FileUtil.deleteNonWebView(file);
                    }
                }

                @Override
                public boolean accept(File directory) {
                    // Runs for each entry before it is visited, so the owning task can stop a
                    // long scan between entries.
                    if (task != null) {
                        task.checkControllerAvailable();
                    }
                    // Directories are filtered with the same whitelist test used for files.
                    return shouldDelete(directory);
                }
            });
            Map<String, Long> result = new HashMap<>();
            result.put(DURATION_DEL_SIZE_KEY, delSize[0]);
            result.put(DURATION_NOT_DEL_SIZE_KEY, notDelSize[0]);
            return result;
        }

        /**
         * Deletes the deletable files with the oldest access times until the tree's total is at
         * most maxSize. The total includes excluded files, so if they alone exceed the budget the
         * loop ends only when the candidates run out. Example: total 120 MB, budget 100 MB, oldest
         * files of 15 MB and 10 MB; both go and 95 MB remains.
         */
        private Map<String, Long> cleanByMaxSize() {
            long curSize;
            // file->timestamp
            TreeSet<FileWithTimestamp> set = new TreeSet<>();
            curSize = collectDeletable(new File(dirPath), set, true);
            final long initialSize = curSize;
            while (curSize > maxSize) {
                FileWithTimestamp pair = set.pollFirst();
                if (pair == null) {
                    break;
                }
                File file = pair.file;
                // Size is subtracted before delete, since length reads 0 after deletion.
                curSize -= file.length();
                file.delete();
                File parentFile = file.getParentFile();
                // Only the direct parent is checked, so emptied directories higher up remain.
                if (parentFile != null && parentFile.isDirectory()) {
                    String[] list = parentFile.list();
                    // parent directory is empty, remove it
                    if (list != null && list.length == 0) {
                        FileUtil.deleteNonWebView(parentFile);
                    }
                }
            }
            // Bytes removed equal the starting total minus what remains.
            long delSize = initialSize - curSize;
            Map<String, Long> result = new HashMap<>();
            result.put(MAX_DEL_SIZE_KEY, delSize);
            result.put(MAX_NOT_DEL_SIZE_KEY, curSize);
            return result;
        }

        /**
         * Returns the total bytes of every file under the tree and adds each deletable file, with
         * its access time, to set. canDelete turns false below an excluded directory, so that
         * subtree counts toward the size but adds no candidates. A null listing counts as 0 bytes.
         */
        private long collectDeletable(final File file, final Set<FileWithTimestamp> set, boolean canDelete) {
            File[] files = file.listFiles();
            if (files == null) {
                return 0;
            }
            long size = 0;
            for (File subFile : files) {
                if (subFile.isFile()) {
                    if (canDelete) {
                        if (shouldDelete(subFile)) {
                            set.add(new FileWithTimestamp(new CIPSFileInfo(subFile).getAccessTime(), subFile));
                        }
                    }
                    size += subFile.length();
                } else if (subFile.isDirectory()) {
                    size += collectDeletable(subFile, set, canDelete && shouldDelete(subFile));
                }
            }
            return size;
        }

        /**
         * Runs the pass selected by strategy and returns the bytes deleted. Strategy 6 runs the
         * age pass first, then runs a size pass only if the kept bytes still exceed maxSize, and
         * the return value sums both passes. When isWritingFile is true, the result map is
         * reported through CIPSMetricsContext, with this directory's total added under its own
         * path key and the strategy code added as well.
         */
        long clean(boolean isWritingFile) {
            long durSum = 0;
            Map<String, Long> map = new HashMap<>();
            if (strategy == 4) {
                map = cleanByMaxSize();
                map.put("maxSize", maxSize);
                Long temp = map.get(MAX_DEL_SIZE_KEY);
                Logger.getInstance().logJoined(TAG, "startClean max_size_lru策略，目录", dirPath, "共清理:", temp);
                if (temp != null) {
                    durSum = temp;
                }
            } else if (strategy == 5) {
                map = cleanByDuration();
                map.put("cleanMinInterval", minInterval);
                Long temp = map.get(DURATION_DEL_SIZE_KEY);
                Logger.getInstance().logJoined(TAG, "startClean duration_lru策略，目录", dirPath, "共清理:", temp);
                if (temp != null) {
                    durSum = temp;
                }
            } else if (strategy == 6) {
                map = cleanByDuration();
                map.put("cleanMinInterval", minInterval);
                Long temp = map.get(DURATION_DEL_SIZE_KEY);
                durSum = temp == null ? 0 : temp;
                Long temp2 = map.get(DURATION_NOT_DEL_SIZE_KEY);
                // The size pass rescans the disk, so it sees only what the age pass left.
                if (temp2 != null && temp2 > maxSize) {
                    Map<String, Long> sizeClean = cleanByMaxSize();
                    Long delSize = sizeClean.get(MAX_DEL_SIZE_KEY);
                    Long notDelSize = sizeClean.get(MAX_NOT_DEL_SIZE_KEY);
                    map.put("maxSize", maxSize);
                    map.put(MAX_DEL_SIZE_KEY, delSize == null ? 0 : delSize);
                    map.put(MAX_NOT_DEL_SIZE_KEY, notDelSize == null ? 0 : notDelSize);
                    durSum += delSize == null ? 0 : delSize;
                    Logger.getInstance().logJoined(TAG, "startClean duration_size_lru策略，目录", dirPath, "duration清理未达到maxSize:", maxSize, "以下，继续执行maxSize清理，duration共清理:",
                            temp, "，maxSize共清理:", delSize);
                } else {
                    Logger.getInstance().logJoined(TAG, "startClean duration_size_lru策略，目录", dirPath, "duration清理达到maxSize:", maxSize, "以下，共清理大小:", durSum);
                }
            }
            if (isWritingFile) {
                map.put(dirPath, durSum);
                map.put(STRATEGY_KEY, (long) strategy);
                CIPSMetricsContext.reportCleanSize("cache", durSum, map);
            }
            return durSum;
        }

        /**
         * True unless the file matches the excludes list.
         */
        boolean shouldDelete(File file) {
            return !FileUtil.isInList(excludes, file);
        }


        /**
         * Candidate entry for the size pass, ordered by oldest access time first.
         */
        static class FileWithTimestamp implements Comparable<FileWithTimestamp> {
            long timestamp;
            File file;
            long unusedValue;

            FileWithTimestamp(long timestamp, File file) {
                this.timestamp = timestamp;
                this.file = file;
            }

            @Override
            public int compareTo(FileWithTimestamp o) {
                int r = Long.compare(timestamp, o.timestamp);
                if (r != 0) {
                    return r;
                }
                // Equal timestamps fall back to the path, so the TreeSet keeps distinct files
                // instead of treating them as duplicates.
                return file.getPath().compareTo(o.file.getPath());
            }
        }
    }

    @Override
    protected long getIntervalSeconds(ICIPSStrategyController environment) {
        // 12 hours between runs.
        return 43200L;
    }

    @Override
    String getTaskName() {
        return "clean.cache";
    }

    @Override
    void execute(ICIPSStrategyController environment) {
        checkControllerAvailable();
        // Cleaning starts at the parent of each cache directory, so sibling directories under that
        // parent are covered too.
        String internalPath = CIPUtil.getCacheDirPath(false);
        String externalPath = CIPUtil.getCacheDirPath(true);
        String internalGlobal = new File(internalPath).getParent();
        String externGlobal = new File(externalPath).getParent();
        CIPSStrategy.LRUConfig lruConfig = CIPSStrategy.getLruConfig(environment.getDefaultLruConfig());
        CacheCleaner internalCleaner = new CacheCleaner(internalGlobal, lruConfig, this);
        internalCleaner.clean(true);
        // Checked again between the two trees so a stop request takes effect before the external
        // pass.
        checkControllerAvailable();
        CacheCleaner externalCleaner = new CacheCleaner(externGlobal, lruConfig, this);
        externalCleaner.clean(true);
    }

    @Override
    boolean isAvailable(ICIPSStrategyController environment) {
        return true;
    }

}
