/*
 * Owns the on-disk directory used for downloads in progress. The constructor resolves and creates
 * the directory, and getTempFile maps a name to a .tmp file inside it. removeStaleFilesAsync
 * starts a background thread that deletes old files. Cleanup is throttled by a timestamp kept in
 * shared storage, so it runs at most once per two days even across app starts. It holds the
 * instance lock while scanning, so it never runs at the same time as getTempFile.
 */
package com.sankuai.meituan.retrofit2.downloader;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.retrofit2.LogUtils;

import java.io.File;

class BreakPointFileWorker {
    private static final String DOWNLOAD_DIR_NAME = "retrofit_download";

    private static final String LAST_CLEAN_TIME_KEY = "download_last_clean_time";

    public static final String TEMP_SUFFIX = ".tmp";

    private static final long ONE_HOUR_MILLIS = 60L * 60 * 1000;

    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final long TWO_DAYS_MILLIS = 2L * 24 * 60 * 60 * 1000;

    private final Context context;
    private final File storageDir;
    private LogUtils.LogListener logListener;

    public BreakPointFileWorker(Context context, LogUtils.LogListener logListener) {
        this.context = context;
        // This is a storage-only path in the shared platform area; if mkdirs fails, getTempFile
        // later returns null instead of a path.
        this.storageDir = CIPStorageCenter.requestFilePath(context, "mtplatform", DOWNLOAD_DIR_NAME,
                CIPStorageConfig.STORAGE_ONLY);
        if (!this.storageDir.exists()) {
            this.storageDir.mkdirs();
        }
        this.logListener = logListener;
    }

    /**
     * 清理下载目录中超过5天未修改的文件。
     * 距上次清理超过48小时才执行，执行后保存本次清理时间。
     */
    private void cleanStaleFiles() {
        if (storageDir.exists() && storageDir.isDirectory()) {
            long lastCleanTime = getStorageCenter(context).getLong(LAST_CLEAN_TIME_KEY, 0);
            // A missing key reads as 0, so the first run always cleans; for example, a last clean
            // 30 hours ago skips, and one 50 hours ago runs.
            if (System.currentTimeMillis() - lastCleanTime > TWO_DAYS_MILLIS) {
                synchronized (this) {
                    File[] files = storageDir.listFiles();
                    if (files != null && files.length > 0) {
                        log("delete stale file list size: " + files.length);
                        for (File file : files) {
                            if (file == null || !file.exists()) {
                                continue;
                            }
                            long fileLastModified = file.lastModified();
                            long diff = System.currentTimeMillis() - fileLastModified;
                            // 120 hours is five days; a file whose lastModified is 0 (not found or
                            // unreadable) is kept.
                            if (fileLastModified > 0 && diff > 120 * ONE_HOUR_MILLIS) {
                                file.delete();
                                log("delete stale file: " + file.getPath());
                            }
                        }
                    }
                    // The timestamp is saved even when the directory is empty, so an empty scan
                    // still counts as a clean and resets the two-day wait.
                    getStorageCenter(context).setLong(LAST_CLEAN_TIME_KEY, System.currentTimeMillis());
                }
            }
        }
    }

    private void log(String str) {
        if (logListener != null) {
            logListener.onLog(str);
        }
    }

    public synchronized File getTempFile(String fileName) {
        File targetFile = null;

        if (storageDir != null && storageDir.exists() && storageDir.isDirectory()) {
            // For example, fileName abc gives abc.tmp inside the storage directory; null is
            // returned when the directory is absent.
            targetFile = new File(storageDir, String.format("%s%s", fileName, TEMP_SUFFIX));
        }
        return targetFile;
    }

    public void removeStaleFilesAsync() {
        Thread removeStaleFileThread = Jarvis.newThread("rt-downloader-rsf", new Runnable() {
            @Override
            public void run() {
                try {
                    log("tryRemoveStaleFile...");
                    cleanStaleFiles();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        removeStaleFileThread.start();
    }


    private static CIPStorageCenter getStorageCenter(Context context) {
        return CIPStorageCenter.instance(context, "mtplatform", 2);
    }

    File getStorageDir() {
        return storageDir;
    }
}
