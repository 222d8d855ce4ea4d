/*
 * Idle task that reports large files under each configured directory through CIPSMetricsContext,
 * sending one report per file or directory. execute walks the controller's BigFileReportConfig
 * set, and each valid config picks a mode by its depth. A depth of -1 reports the whole tree's
 * size minus excluded subpaths. A depth of 0 scans the tree recursively and ranks individual
 * files, and a positive depth ranks the entries found that many levels below the base. Ranked
 * entries pass through a bounded TopBigFileQueue, so only the topCount largest above sizeThreshold
 * are reported. Each report is tagged cache, storage or other by whether its path contains the
 * package name followed by /cache or /files.
 */
package com.meituan.android.cipstorage;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * 大文件上报任务，上报目录中最大的若干文件。
 *
 */
public final class CIPSBigFileReportTask extends CIPSIdleTaskManager.IdleTask {

    CIPSBigFileReportTask() {
    }

    @Override
    boolean isAvailable(ICIPSStrategyController controller) {
        // Runs only when the controller enables it and a reporter is set, since addReport sends
        // through CIPSMetricsContext.
        return controller.isBigFileReportEnabled() && CIPSMetricsContext.reporter != null;
    }

    @Override
    protected long getIntervalSeconds(ICIPSStrategyController controller) {
        // The configured interval is floored at one day (86400 s), so a configured 3600 still runs
        // daily.
        return Math.max(controller.getBigFileReportInterval(), 86400L);
    }

    @Override
    void execute(ICIPSStrategyController controller) {
        Set<ICIPSStrategyController.BigFileReportConfig> configs = controller.getBigFileReportConfigs();
        final String packageName = CIPSMetricsContext.appContext.getPackageName();
        for (final ICIPSStrategyController.BigFileReportConfig config : configs) {
            // Controller availability is rechecked before every config, not once per run.
            checkControllerAvailable();
            // Configs with no path, a negative threshold, a non-positive topCount or a depth below
            // -1 are skipped silently.
            if (config != null && !TextUtils.isEmpty(config.path) && config.sizeThreshold >= 0 && config.topCount > 0 && config.depth >= -1) {
                final TopBigFileQueue<BigFileInfo> queue = new TopBigFileQueue<>(config.topCount);
                final File originH = new File(config.path);
                // The canonical base is the reference for exclusion matching and depth counting,
                // so relative or symlinked config paths line up with scanned canonical paths.
                final String base = toCanonicalPath(originH);
                // Depth -1 sends one report for the whole directory and ignores sizeThreshold and
                // topCount.
                if (config.depth < 0) {
                    long fileSize = CIPUtil.getFileSize(originH);
                    if (config.excludes != null) {
                        for (String exclude : config.excludes) {
                            if (!TextUtils.isEmpty(exclude)) {
                                // Each non-empty exclude is resolved against the base and its size
                                // is subtracted; for example, a 500 MB tree with a 120 MB excluded
                                // subdirectory reports 380 MB.
                                fileSize -= CIPUtil.getFileSize(new File(base, exclude));
                            }
                        }
                    }
                    addReport(new BigFileInfo(classifyPath(base, packageName), fileSize, base, config.depth));
                } else {
                    if (config.depth == 0) {
                        // Depth 0 runs a recursive scan in which every entry passed to onScanned
                        // above sizeThreshold competes for the top list.
                        CIPSScanner.scan(originH, true, new CIPSScanner.ScanObserver() {
                            @Override
                            public boolean accept(File file) {
                                final String[] excludeFiles = config.excludes;
                                if (excludeFiles == null) {
                                    return true;
                                } else {
                                    // Matching uses substring containment, so descendants of an
                                    // excluded directory are rejected as well.
                                    return !isExcluded(toCanonicalPath(file), base, excludeFiles);
                                }
                            }

                            @Override
                            public void onScanned(File parent, Map<File, CIPSFileInfo> files) {
                                for (Map.Entry<File, CIPSFileInfo> item : files.entrySet()) {
                                    long size = item.getValue().size;
                                    // Sizes equal to the threshold are not kept; only strictly
                                    // larger ones are.
                                    if (size <= config.sizeThreshold) {
                                        continue;
                                    }
                                    final String itemPath = toCanonicalPath(item.getKey());
                                    final String[] excludeFiles = config.excludes;
                                    if (excludeFiles != null && isExcluded(itemPath, base, excludeFiles)) {
                                        continue;
                                    }
                                    queue.offer(new BigFileInfo(classifyPath(itemPath, packageName), size, itemPath, config.depth));
                                }
                            }
                        });
                    }
                    if (config.depth > 0) {
                        // For a positive depth, accept drives the walk: directories above the
                        // target level are descended into, and those at depth-1 measure their
                        // children directly instead.
                        CIPSScanner.scan(originH, false, new CIPSScanner.ScanObserver() {
                            @Override
                            public boolean accept(File file) {
                                final String path = toCanonicalPath(file);
                                final String[] excludeFiles = config.excludes;
                                if (excludeFiles != null && isExcluded(path, base, excludeFiles)) {
                                    return false;
                                }
                                // Depth is the number of separators past base, so base is 0 and
                                // base/a/b is 2; a path outside base yields -1 and is rejected.
                                int depth = countDepth(base, path);
                                // Example: config.depth 2 gives expectedDepth 1, so base is
                                // descended, each base/x is listed, and each child base/x/y is
                                // sized as a whole with CIPUtil.getFileSize.
                                int expectedDepth = config.depth - 1;
                                if (depth < 0 || depth > expectedDepth) {
                                    return false;
                                }
                                if (depth < expectedDepth) {
                                    return true;
                                }
                                // listFiles returns null for non-directories or on I/O failure,
                                // and such entries are rejected.
                                File[] files = file.listFiles();
                                if (files == null || files.length < 1) {
                                    return false;
                                }
                                for (File child : files) {
                                    if (excludeFiles != null && isExcluded(toCanonicalPath(child), base, excludeFiles)) {
                                        continue;
                                    }
                                    final long size = CIPUtil.getFileSize(child);
                                    if (size > config.sizeThreshold) {
                                        final String itemPath = toCanonicalPath(child);
                                        queue.offer(new BigFileInfo(classifyPath(itemPath, packageName), size, itemPath, config.depth));
                                    }
                                }
                                return false; // 层数为expectedDepth的子目录无需继续遍历，父目录已遍历完毕。
                            }

                            @Override
                            public void onScanned(File parent, Map<File, CIPSFileInfo> files) {
                            }
                        });
                    }
                    if (queue.capacity <= 0) {
                        continue;
                    }
                    // PriorityQueue iterates in heap order, so the reports come out unsorted by
                    // size.
                    for (BigFileInfo info : queue.queue) {
                        addReport(info);
                    }
                }
            }
        }
    }

    /**
     * Falls back to the absolute path when canonicalisation throws, so callers always get a path
     * string.
     */
    private String toCanonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException ignored) {
        }
        return file.getAbsolutePath();
    }

    /**
     * With package com.x, a path containing com.x/cache becomes cache and one containing
     * com.x/files becomes storage; anything else is other, and the cache test runs first.
     */
    private String classifyPath(String path, String packageName) {
        if (path.contains(packageName + "/cache")) {
            return "cache";
        } else if (path.contains(packageName + "/files")) {
            return "storage";
        }
        return "other";
    }

    /**
     * Matches when the path contains the canonical form of base/name anywhere in it; empty names
     * are ignored.
     */
    private boolean isExcluded(String path, String base, String[] names) {
        for (String name : names) {
            if (!TextUtils.isEmpty(name) && path.contains(toCanonicalPath(new File(base, name)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts '/' characters after the parent prefix; for example, parent /d and child /d/a/b give
     * 2.
     */
    private int countDepth(String parent, String child) {
        if (!child.startsWith(parent)) {
            return -1;
        }
        child = child.substring(parent.length());
        int depth = 0;
        for (int i = 0; i < child.length(); i++) {
            if (child.charAt(i) == '/') {
                ++depth;
            }
        }
        return depth;
    }

    private void addReport(BigFileInfo info) {
        // LinkedHashMap keeps the report keys in category, size, path, window order.
        Map<String, Object> reportInfo = new LinkedHashMap<>(4);
        reportInfo.put("category", info.category);
        reportInfo.put("size", info.size);
        reportInfo.put("path", info.path);
        reportInfo.put("window", info.window);
        CIPSMetricsContext.report("cips.bigfile", reportInfo);
    }

    @Override
    String getTaskName() {
        return "bigfile";
    }

    /**
     * Orders by size alone, so files of equal size compare as equal; window carries the config
     * depth that found the entry.
     */
    private static class BigFileInfo implements Comparable<BigFileInfo> {

        private String category;
        private long size;
        private String path;
        private int window;

        @Override
        public int compareTo(BigFileInfo o) {
            return compareSize(o);
        }

        BigFileInfo(String category, long size, String path, int window) {
            this.category = category;
            this.size = size;
            this.path = path;
            this.window = window;
        }

        public int compareSize(BigFileInfo another) {
            if (this.size > another.size) {
                return 1;
            } else if (this.size < another.size) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Bounded min-heap that keeps the capacity greatest elements offered so far, with the smallest
     * kept element at its head.
     */
    private static class TopBigFileQueue<E extends Comparable<E>> {
        private final int capacity;
        private final PriorityQueue<E> queue;

        TopBigFileQueue(int capacity) {
            // A negative capacity is rejected here; execute only passes topCount values already
            // checked to be positive.
            if (capacity < 0) {
                throw new IllegalStateException();
            }
            this.capacity = capacity;
            this.queue = new PriorityQueue<>(this.capacity, new Comparator<E>() {
                @Override
                public int compare(E o1, E o2) {
                    return compareElements(o1, o2);
                }

                public int compareElements(E e1, E e2) {
                    return e1.compareTo(e2);
                }
            });
        }

        /**
         * Once full, a new element replaces the current minimum only if it is strictly greater.
         * Example with capacity 2 holding 5 and 9: offering 7 evicts 5, while offering 5 again is
         * dropped as a tie.
         */
        void offer(E element) {
            if (queue.size() < this.capacity) {
                queue.add(element);
            } else {
                E min = queue.peek();
                if (min != null && element.compareTo(min) > 0) {
                    queue.poll();
                    queue.offer(element);
                }
            }
        }
    }
}
