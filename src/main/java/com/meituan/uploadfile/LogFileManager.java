/*
 * checkAndClean limits cleaning to once per CHECK_INTERVAL_MS and then calls checkOversize, which
 * queues the actual work on FakeMainThread: an age pass followed by a size pass. Both passes find
 * candidates through getExpiredFiles, which lists files under <inner dir>/pos/cellular and <inner
 * dir>/pos/wifi. The size limit is measured over the two logger paths stored by initPaths.
 * initPaths has to run first, since checkOversize does nothing while both paths are empty. The
 * inner directory is resolved lazily once and cached in logDirs.
 */
package com.meituan.uploadfile;

import android.text.TextUtils;

import com.meituan.android.common.pos.provider.ContextProvider;
import com.meituan.android.common.pos.utils.LocatePosEngineUtil;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;
import com.meituan.uploadfile.clouddata.CloudData;
import com.meituan.uploadfile.receiver.FileElement;
import com.meituan.uploadfile.utils.BabelUtil;
import com.meituan.uploadfile.utils.FakeMainThread;
import com.meituan.uploadfile.utils.FileUtils;
import com.meituan.uploadfile.utils.ListUtils;
import com.meituan.uploadfile.utils.LogS3;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Cleans location log files on disk. It first deletes files older than maxLogDay, then deletes one
 * oldest day at a time while the total size is not below totalSize (MB).
 */
public class LogFileManager {

    private static final long ONE_GB = 1024 * 1024 * 1024L;

    /**
     * 5 hours: 5 * 3600 * 1000 = 18,000,000 ms.
     */
    private static final long CHECK_INTERVAL_MS = 5 * 3600 * 1000L;

    // 定位
    private final String CELLULAR_DIR_NAME = "cellular";
    private final String WIFI_DIR_NAME = "wifi";

    private String cellularPath = null;
    private String wifiPath = null;
    /**
     * Holds the single inner directory once it is resolved. It is volatile so the double-checked
     * lazy set in getLogDirPaths is visible to other threads.
     */
    private volatile File[] logDirs = null;

    /**
     * Starts at 0, so the first checkAndClean always passes the interval test.
     */
    private long lastCheckTime = 0L;

    /**
     * 删除最早一天的日志文件
     */
    private void deleteLogByDay() {
        // Using the current time as the cutoff makes every status-0 file a candidate;
        // deleteFilesByGroup then removes only the earliest day of each type.
        List<FileElement> cellularFileList = getExpiredFiles(CELLULAR_DIR_NAME, System.currentTimeMillis());
        List<FileElement> wifiFileList = getExpiredFiles(WIFI_DIR_NAME, System.currentTimeMillis());
        if (cellularFileList != null) {
            BabelUtil.reportLog(302, "LogFileManager", "deleteLogByDay deleteFile cellularFileList.size:" + cellularFileList.size());
        }
        if (wifiFileList != null) {
            BabelUtil.reportLog(302, "LogFileManager", "deleteLogByDay deleteFile wifiFileList.size:" + wifiFileList.size());
        }
        deleteFilesByGroup(cellularFileList);
        deleteFilesByGroup(wifiFileList);
    }

    /**
     * 超出限额的情况，按天删除
     */
    private void deleteLogByOversize() {
        long logSize = getLogSize();
        // The limit is in MB, so totalSize 100 gives 104,857,600 bytes.
        long totalSize = CloudData.getInstance().getConfig().totalSize * 1024L * 1024L;
        LogS3.logError("totalSize:" + totalSize + "，logSize：" + logSize);
        BabelUtil.reportLog(302, "LogFileManager", "deleteLogByOversize horn totalSize:" + CloudData.getInstance().getConfig().totalSize + "  totalSize:" + totalSize + "，logSize：" + logSize);
        // Deletion starts once the size reaches the limit, so a size exactly equal to the limit
        // also deletes.
        if (totalSize > logSize) {
            return;
        }
        deleteLogByDay();
        // Stops when a pass freed nothing, which would otherwise recurse forever. Example with a
        // 100 MB limit: 150 MB drops to 120 MB, so it recurses. 120 MB then drops to 90 MB, so it
        // recurses once more and returns because 100 MB > 90 MB.
        if (getLogSize() >= logSize) {
            return;
        }
        deleteLogByOversize();
    }

    private void deleteLogByTime(long time) {
        List<FileElement> cellularFileList = getExpiredFiles(CELLULAR_DIR_NAME, time);
        List<FileElement> wifiFileList = getExpiredFiles(WIFI_DIR_NAME, time);
        if (cellularFileList != null) {
            BabelUtil.reportLog(302, "LogFileManager", "deleteLogByTime time:" + time + " deleteFile cellularFileList.size:" + cellularFileList.size());
        }
        if (wifiFileList != null) {
            BabelUtil.reportLog(302, "LogFileManager", "deleteLogByTime  time:" + time + " deleteFile wifiFileList.size:" + wifiFileList.size());
        }
        deleteFiles(cellularFileList);
        deleteFiles(wifiFileList);
    }

    /**
     * Deletes every listed file regardless of day; null entries are skipped.
     */
    private void deleteFiles(List<FileElement> fileList) {
        if (ListUtils.isEmpty(fileList)) {
            return;
        }

        for (int i = 0; i < ListUtils.size(fileList); i++) {
            FileElement fileElement = ListUtils.getItem(fileList, i);
            if (fileElement == null) {
                continue;
            }
            LogS3.logError("deleteFile:" + fileElement.path);
            FileUtils.deleteFile(fileElement.path);
        }
    }

    private void deleteFilesByGroup(List<FileElement> fileList) {
        if (ListUtils.isEmpty(fileList)) {
            return;
        }

        // Ascending by timestamp, so the first entry is the oldest; a null entry compares equal to
        // anything.
        Collections.sort(fileList, new Comparator<FileElement>() {
            @Override
            public int compare(FileElement o1, FileElement o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                if (o1.getTimestamp() > o2.getTimestamp()) {
                    return 1;
                } else if (o1.getTimestamp() < o2.getTimestamp()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        // -1 marks that no day has been picked yet. The first non-null entry sets it, and only
        // entries with the same getDay() value are deleted. Example: days 5, 5, 6 delete the two
        // day-5 files and keep the day-6 one.
        long key = -1L;
        for (int i = 0; i < ListUtils.size(fileList); i++) {
            FileElement fileElement = ListUtils.getItem(fileList, i);
            if (fileElement == null) {
                continue;
            }
            if (key == -1L) {
                key = fileElement.getDay();
            }
            if (key != fileElement.getDay()) {
                continue;
            }
            LogS3.logError("deleteFile:" + fileElement.path);
            FileUtils.deleteFile(fileElement.path);
        }
    }

    /**
     * Returns null without caching when there is no context or no inner directory, so the next
     * call tries again.
     */
    private List<String> getLogDirPaths() {
        if (logDirs == null) {
            synchronized (this) {
                if (logDirs == null) {
                    if (ContextProvider.getContext() == null) {
                        return null;
                    }
                    File posDir = FileUtil.getInnerFile(ContextProvider.getContext(), "");
                    if (posDir == null) {
                        return null;
                    }

                    logDirs = new File[]{posDir};
                }
            }
        }

        List<String> paths = new ArrayList<>(10);
        for (File f : logDirs) {
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }

    /**
     * 计算定位日志总大小
     */
    private long getLogSize() {
        // Sum of the sizes LocatePosEngineUtil reports for both logger paths.
        return LocatePosEngineUtil.getZipFilesSizeByPath(cellularPath) + LocatePosEngineUtil.getZipFilesSizeByPath(wifiPath);
    }


    /**
     * 获取指定类型下时间早于 time 的日志文件
     */
    private List<FileElement> getExpiredFiles(String type, long time) {
        List<String> paths = getLogDirPaths();
        if (ListUtils.isEmpty(paths)) {
            return null;
        }
        List<FileElement> list = new ArrayList<>();
        for (int i = 0; i < ListUtils.size(paths); i++) {
            String path = ListUtils.getItem(paths, i);
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            String path2 = path + File.separator + "pos" + File.separator + type;
            String[] fileArr = LocatePosEngineUtil.listZipFilesAndCleanZeroSize(path2, ContextProvider.getContext());
            if (fileArr == null) {
                continue;
            }
            for (String filePath : fileArr) {
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }
                FileElement fileElement = FileUtils.createFileElement(filePath, ContextProvider.getContext(), type);
                if (fileElement == null) {
                    continue;
                }
                if (fileElement.getStatus() != 0) {
                    continue;
                }
                if (fileElement.getTimestamp() >= time) {
                    continue;
                }
                list.add(fileElement);
            }
        }
        return list;
    }

    /**
     * 定时检测、清理定位日志目录，两次检查的间隔不少于 {@link #CHECK_INTERVAL_MS}
     */
    public void checkAndClean() {
        // Returning before lastCheckTime is updated means a re-enabled cleaner runs on its next
        // call, provided the interval since the last real check has passed.
        if (CloudData.getInstance().getConfig().cleanDisabled) {
            return;
        }

        long elapsed = System.currentTimeMillis() - lastCheckTime;
        if (elapsed < CHECK_INTERVAL_MS) {
            return;
        }
        // Updated before the path check in checkOversize, so even a call that ends up doing
        // nothing delays the next one by 5 hours.
        lastCheckTime = System.currentTimeMillis();

        checkOversize();
    }

    /**
     * 检测文件大小是否超过限额 超过就删除文件
     */
    public void checkOversize() {
        // Skips only when both paths are empty; one set path is enough to run both passes.
        if (TextUtils.isEmpty(wifiPath) && TextUtils.isEmpty(cellularPath)) {
            return;
        }
        FakeMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The cutoff is maxLogDay days before now; 7 days gives 7 * 86,400,000 =
                // 604,800,000 ms.
                long overdueTime = System.currentTimeMillis() - CloudData.getInstance().getConfig().maxLogDay * 24 * 60 * 60 * 1000L;
                BabelUtil.reportLog(302, "LogFileManager", "checkOversize horn maxLogDay:" + CloudData.getInstance().getConfig().maxLogDay + " overdueTime:" + overdueTime);
                // The age pass runs first, so the size pass measures what remains after old files
                // are gone.
                deleteLogByTime(overdueTime);
                deleteLogByOversize();
            }
        });
    }

    public void initPaths() {
        cellularPath = LocatePosEngineUtil.getWifiLoggerPath();
        wifiPath = LocatePosEngineUtil.getCellularLoggerPath();
    }
}
