/*
 * Idle task that finds files not accessed for at least a week, or the controller's longer
 * threshold, and reports the highest-scoring of them along with a total count and size. execute
 * builds three ScanUsageRunnable scanners for the CIPS internal root, the app data directory and
 * the app's external directory, calls prepare on each, then runs them in turn. Each scanner keeps
 * two bounded priority queues, split by whether a file's info is adjusted, and reports what
 * remains after its scan. The static zombieSize and zombieCount totals are reset before the
 * scanners run and summed by them, so one summary event is emitted per run.
 */
package com.meituan.android.cipstorage;

import android.os.Build;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * 长期无使用记录的文件上报
 *
 */
public final class CIPSUnusedReportTask extends CIPSIdleTaskManager.IdleTask {

    private static final long WEEK_SECONDS = 7 * 24 * 3600;

    /**
     * Accumulated by every scanner's reportTop and reset at the start of each execute.
     */
    private static long zombieSize = 0;
    private static int zombieCount = 0;

    CIPSUnusedReportTask() {}

    @Override
    boolean isAvailable(ICIPSStrategyController controller) {
        return controller.isUnusedReportEnabled() && CIPSMetricsContext.reporter != null;
    }

    @Override
    protected long getIntervalSeconds(ICIPSStrategyController controller) {
        // Uses whichever is longer, the base IdleTask interval or the controller's configured
        // interval.
        return Math.max(super.getIntervalSeconds(controller), controller.getUnusedReportInterval());
    }

    @Override
    void execute(ICIPSStrategyController controller) {
        checkControllerAvailable();

        final List<ScanUsageRunnable> scanners;
        try {
            // Any failure while resolving directories or limits ends the run without reporting.
            scanners = buildScanTasks();
        } catch (Throwable throwable) {
            return;
        }
        checkControllerAvailable();
        for (CIPSIdleTaskManager.IdleTask runnable : scanners) {
            runnable.prepare();
        }
        // Reset here so the summary covers only this run's scanners.
        zombieSize = 0;
        zombieCount = 0;
        for (ScanUsageRunnable runnable : scanners) {
            runnable.execute(controller);
        }
        // No summary event is sent when no scanner reported any file.
        if (zombieCount > 0) {
            Map<String, Object> statistics = new HashMap<>(2);
            statistics.put("count", zombieCount);
            statistics.put("size", zombieSize);
            CIPSMetricsContext.report("cips.zombie-status", statistics);
        }
    }

    private List<ScanUsageRunnable> buildScanTasks() {
        final String insidePath = CIPUtil.getCipsRootPath(false);
        final File cipsInside = insidePath == null ? null : new File(insidePath);
        final String outsidePath = CIPUtil.getCipsRootPath(true);
        final File cipsOutside = outsidePath == null ? null : new File(outsidePath);
        // dataDir is the parent of the internal cache directory.
        final File dataDir = CIPSMetricsContext.appContext.getCacheDir().getParentFile();
        // The data-dir scan skips the CIPS root, which the first scanner covers, plus
        // platform-managed subdirectories such as cache, code_cache, lib and the webview data.
        final Set<File> insideIgnore = new HashSet<>();
        if (cipsInside != null) {
            insideIgnore.add(cipsInside);
        }
        insideIgnore.add(new File(dataDir, "app_textures"));
        insideIgnore.add(new File(dataDir, "app_webview"));
        insideIgnore.add(new File(dataDir, "app_webviewcache"));
        insideIgnore.add(new File(dataDir, "cache"));
        insideIgnore.add(new File(dataDir, "code_cache"));
        insideIgnore.add(new File(dataDir, "lib"));
        final File externalCache = CIPSMetricsContext.appContext.getExternalCacheDir();
        // externalDir is the parent of the external cache directory, or null when no external
        // cache dir is returned.
        final File externalDir = externalCache == null ? null : new File(externalCache.getParent());
        final Set<File> outsideIgnore = new HashSet<>(2);
        if (externalCache != null) {
            outsideIgnore.add(externalCache);
        }
        if (cipsOutside != null) {
            outsideIgnore.add(cipsOutside);
        }

        // The limits default to 20, 15 and 20 when unset or above 100.
        int insideNumAdjusted = getAdjustedInsideLimit();
        int insideNum = getInsideLimit();
        int outsideNum = getOutsideLimit();
        double rate = getAdjustRate();

        // These two calls only emit err_info when a limit divided by the rate exceeds 100; their
        // results are not used.
        reportThreshold("ExternalCIPSInsideAdjusted", (int) (insideNumAdjusted / rate), insideNumAdjusted, rate);
        reportThreshold("ExternalCIPSInsideNoAdjusted", (int) (insideNum / rate), insideNum, rate);
        // The external scanner's limit is outsideNum divided by the rate: 20 with rate 2.0 gives
        // 10, while rate 0.1 gives 200, which exceeds 100, is reported and falls back to 20.
        int zippedOutsideNum = (int) (outsideNum / rate);
        if (reportThreshold("ExternalCIPSOutside", zippedOutsideNum, outsideNum, rate)) {
            zippedOutsideNum = outsideNum;
        }

        // The CIPS-root scanner splits adjusted and non-adjusted files between two limits, while
        // the other two scanners use one limit for both queues.
        return Arrays.asList(
                new ScanUsageRunnable(false, null, true, insideNumAdjusted, insideNum, cipsInside),
                new ScanUsageRunnable(false, insideIgnore, false, outsideNum, outsideNum, dataDir),
                new ScanUsageRunnable(true, outsideIgnore, false, zippedOutsideNum, zippedOutsideNum, externalDir));
    }

    /**
     * Takes the config value, defaulting to 20 when non-positive; a value above 100 is reported as
     * err_info and replaced by 20.
     */
    private int getAdjustedInsideLimit() {
        int insideNum = CIPSMetricsContext.strategyController.getInsideAdjustedLimit();
        if (insideNum <= 0) {
            insideNum = 20;
        }
        final String tail = "InnerCIPSInsideAdjusted";
        return reportThreshold(tail, insideNum, 0, 0) ? 20 : insideNum;
    }

    /**
     * Same rules as getAdjustedInsideLimit, with a default of 15.
     */
    private int getInsideLimit() {
        int insideNum = CIPSMetricsContext.strategyController.getInsideNoAdjustedLimit();
        if (insideNum <= 0) {
            insideNum = 15;
        }
        final String tail = "InnerCIPSInsideNoAdjusted";
        return reportThreshold(tail, insideNum, 0, 0) ? 15 : insideNum;
    }

    /**
     * Same rules as getAdjustedInsideLimit, with a default of 20.
     */
    private int getOutsideLimit() {
        int outsideNum = CIPSMetricsContext.strategyController.getOutsideLimit();
        if (outsideNum <= 0) {
            outsideNum = 20;
        }
        final String tail = "InnerCIPSOutside";
        return reportThreshold(tail, outsideNum, 0, 0) ? 20 : outsideNum;
    }

    private double getAdjustRate() {
        double rate = CIPSMetricsContext.strategyController.getExternalRate();
        // Written as !(rate > 0) so that NaN, zero and negative rates all fall back to 2.0.
        if (!(rate > 0)) {
            rate = 2.0;
        }
        return rate;
    }

    /**
     * Emits an err_info event with the given values and returns true when num exceeds 100; at 100
     * or below it reports nothing.
     */
    private static boolean reportThreshold(String tail, int num, int numAdjusted, double rate) {
        if (num > 100) {
            Map<String, Object> thresholdFlawInfo = new HashMap<>();
            thresholdFlawInfo.put("e_type", tail);
            thresholdFlawInfo.put("e_value", num);
            thresholdFlawInfo.put("e_base", numAdjusted);
            thresholdFlawInfo.put("e_rate", rate);
            CIPSMetricsContext.report("err_info", thresholdFlawInfo);
            return true;
        }
        return false;
    }

    @Override
    String getTaskName() {
        return "scan";
    }

    /**
     * Scans its root files, keeps the highest-scoring files that pass the age filter per adjusted
     * and non-adjusted group, and reports them as cips.zombie events.
     */
    private static class ScanUsageRunnable extends CIPSIdleTaskManager.IdleTask {

        private final List<File> files;
        private final boolean external;
        private final Set<File> excluded;
        private final boolean insideCips;
        private final int insideLimit;
        private final int outsideLimit;
        private final PriorityQueue<Pair<File, CIPSFileInfo>> insideQueue;
        private final PriorityQueue<Pair<File, CIPSFileInfo>> outsideQueue;

        ScanUsageRunnable(boolean external, Set<File> excluded, boolean insideCips,
                                 int insideLimit, int outsideLimit, File... files) {
            // excluded is copied into the runnable's own set, and a null set means nothing is
            // excluded.
            this.files = files == null ? Collections.<File>emptyList() : Arrays.asList(files);
            this.external = external;
            this.excluded = excluded == null ?
                    Collections.<File>emptySet() : new HashSet<>(excluded);
            this.insideCips = insideCips;
            this.insideLimit = insideLimit;
            this.outsideLimit = outsideLimit;
            final Comparator<Pair<File, CIPSFileInfo>> comparator = new Comparator<Pair<File, CIPSFileInfo>>() {
                @Override
                public int compare(Pair<File, CIPSFileInfo> o1, Pair<File, CIPSFileInfo> o2) {
                    return compareByScore(o1, o2);
                }

                // The score weights access time by 60 and size by 40; access 1,000,000 with size
                // 500 gives 60,020,000. Among files past the age threshold, more recent and larger
                // ones score higher.
                private long score(CIPSFileInfo entry) {
                    return entry.getAccessTime() * 60L + entry.size * 40L;
                }

                public int compareByScore(Pair<File, CIPSFileInfo> o1, Pair<File, CIPSFileInfo> o2) {
                    long sub = score(o1.second) - score(o2.second);
                    if (sub > 0) {
                        return 1;
                    } else if (sub == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            };
            // PriorityQueue(Comparator) exists only from API 24, so older versions use the
            // capacity-plus-comparator constructor with 11, the default initial capacity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                insideQueue = new PriorityQueue<>(comparator);
                outsideQueue = new PriorityQueue<>(comparator);
            } else {
                final int k = 11;
                insideQueue = new PriorityQueue<>(k, comparator);
                outsideQueue = new PriorityQueue<>(k, comparator);
            }
        }

        @Override
        void execute(ICIPSStrategyController controller) {
            checkControllerAvailable();

            // The threshold is never below one week (604800 s).
            final long validSecondsLong = Math.max(WEEK_SECONDS, controller.getUnusedThresholdSeconds());
            final long time = System.currentTimeMillis() / 1000;

            CIPSScanner.ScanObserver scanObserver = new CIPSScanner.ScanObserver() {
                @Override
                public boolean accept(File file) {
                    // Uses exact File equality, so only the listed paths themselves are rejected.
                    return !excluded.contains(file);
                }

                @Override
                public void onScanned(File parent, Map<File, CIPSFileInfo> files) {
                    checkControllerAvailable();
                    for (Map.Entry<File, CIPSFileInfo> item : files.entrySet()) {
                        final CIPSFileInfo info = item.getValue();
                        final long timeStamp = info.getAccessTime();
                        // abs makes future timestamps count as recent too; now 1,000,000 and
                        // access 500,000 differ by 500,000, which is under 604,800, so that file
                        // is skipped.
                        if (Math.abs(time - timeStamp) < validSecondsLong) {
                            continue;
                        }
                        PriorityQueue<Pair<File, CIPSFileInfo>> targetQueue;
                        int windowSize;
                        // Adjusted files go to the inside queue with insideLimit, and all others
                        // go to the outside queue with outsideLimit.
                        if (info.isAdjusted()) {
                            targetQueue = insideQueue;
                            windowSize = insideLimit;
                        } else {
                            targetQueue = outsideQueue;
                            windowSize = outsideLimit;
                        }
                        targetQueue.offer(Pair.create(item.getKey(), item.getValue()));
                        // 只保留得分最高的windowSize个文件
                        while (targetQueue.size() > windowSize) {
                            // The head holds the lowest score, so each poll drops the weakest
                            // entry until windowSize entries remain.
                            targetQueue.poll();
                        }
                    }
                }
            };
            for (File file : files) {
                CIPSScanner.scan(file, true, scanObserver);
            }
            reportTop(true);
            reportTop(false);
        }

        private void reportTop(boolean inside) {
            // Heap-order iteration means the reports are not ranked by score; the adjusted field
            // of each event is this inside argument.
            final Iterable<Pair<File, CIPSFileInfo>> queue = inside ? insideQueue : outsideQueue;
            for (Pair<File, CIPSFileInfo> pair : queue) {
                CIPSFileInfo info = pair.second;
                Map<String, Object> timeCostInfo = new HashMap<>();
                String path;
                try {
                    path = pair.first.getCanonicalPath();
                } catch (IOException ignored) {
                    path = pair.first.getAbsolutePath();
                }
                timeCostInfo.put("path", path);
                timeCostInfo.put("size", info.size);
                timeCostInfo.put("access", info.getAccessTime());
                timeCostInfo.put("adjusted", inside);
                timeCostInfo.put("external", external);
                timeCostInfo.put("inside_cips", insideCips);
                CIPSMetricsContext.report("cips.zombie", timeCostInfo);
                // Adds to the run-wide totals that the outer execute reports.
                zombieSize += info.size;
                ++zombieCount;
            }
        }

        @Override
        String getTaskName() {
            return "";
        }

        @Override
        boolean isAvailable(ICIPSStrategyController controller) {
            return true;
        }
    }
}
