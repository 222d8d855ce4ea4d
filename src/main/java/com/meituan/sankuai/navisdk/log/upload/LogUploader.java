/*
 * Scans the log base directory, decides file by file whether to send it to S3, and cleans up after
 * each result. uploadLogsAsync runs uploadAllLogs on the heavy executor; that lists the files,
 * optionally narrows them to snapshot copies by a config, filters by network and per-index upload
 * type, skips the file currently in use, and passes each remaining one to uploadFile. The upload
 * listener deletes files on success, on empty input or after too many failures, and reports
 * results. retryCounts is shared state keyed by file name and carries failure counts across runs.
 */
package com.meituan.sankuai.navisdk.log.upload;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.base.NaviLogConfig;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.infrastructure.report.RaptorHelper;
import com.meituan.sankuai.navisdk.log.ILogManagerContext;
import com.meituan.sankuai.navisdk.log.common.LogCloudConfigManager;
import com.meituan.sankuai.navisdk.log.common.LogFileManager;
import com.meituan.sankuai.navisdk.log.common.LogThreadPoolManager;
import com.meituan.sankuai.navisdk.log.utils.FileUtil;
import com.meituan.sankuai.navisdk.log.utils.UploadUtil;
import com.meituan.sankuai.navisdk.shadow.proxy.S3Proxy;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NetWorkUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogUploader {
    private final String bucketName = "mt-navi-log";

    @NonNull
    private LogFileManager logFileManager;
    @NonNull
    private LogCloudConfigManager cloudConfigManager;
    @NonNull
    private LogThreadPoolManager threadPoolManager;
    @NonNull
    private ILogManagerContext logManagerContext;
    @NonNull
    private LogRemoteStorageManager remoteStorageManager;
    /**
     * Entries are dropped whenever deleteFile runs, so a count never outlives the file it belongs
     * to.
     */
    @NonNull
    private final Map<String, Integer> retryCounts = new HashMap<>();

    public LogUploader(@NonNull ILogManagerContext logManagerContext,
                       @NonNull LogFileManager logFileManager,
                       @NonNull LogRemoteStorageManager remoteStorageManager,
                       @NonNull LogCloudConfigManager cloudConfigManager,
                       @NonNull LogThreadPoolManager threadPoolManager) {
        this.logManagerContext = logManagerContext;
        this.logFileManager = logFileManager;
        this.remoteStorageManager = remoteStorageManager;
        this.cloudConfigManager = cloudConfigManager;
        this.threadPoolManager = threadPoolManager;
    }

    private void deleteFile(@NonNull File file) {
        try {
            file.delete();
            // The compressed copy sits beside the original as name plus ".zip", the same path
            // UploadUtil.zipFile writes, so both copies are removed together.
            String zipPath = file.getPath() + ".zip";
            File zipFile = new File(zipPath);
            // 删除压缩日志后，需要在内存中抹除重试次数记录
            if (zipFile.exists()) {
                zipFile.delete();
            }
            retryCounts.remove(file.getName());
        } catch (Exception exception) {
            Statistic.newEntity().monitor(getClass(), "deleteFile", "Fail to Delete File" + exception);
        }
    }

    /**
     * S3上传关闭时调用，删除日志，
     * 若传入的日志文件为.zip文件，则不做处理。
     **/
    private void deleteNonZipFile(@NonNull File file) {
        // The check uses contains, so any name with ".zip" anywhere in it is kept.
        if (!file.getName().contains(".zip")) {
            try {
                file.delete();
            } catch (Exception exception) {
                Statistic.newEntity().monitor(getClass(), "deleteNonZipFile", "Fail to Delete File" + exception);
            }
        }
    }

    /**
     * 判断是否要上传文件
     */
    private boolean shouldUploadFile(int networkType, File file) {
        // Network type 0 means nothing is uploaded in this pass.
        if (networkType == 0) {
            return false;
        }

        int fileIndex = logFileManager.getFileIndex(file);
        if (fileIndex < 0) {
            return false;
        }

        NaviLogConfig logConfig = BaseConfig.getInstance().getLogConfig();
        if (logConfig == null) {
            return false;
        }

        Map<String, Integer> uploadTypes = logConfig.getUploadTypes();
        if (uploadTypes == null) {
            return false;
        }

        // The upload type is looked up by the file's index as a string key, e.g. index 3 reads
        // uploadTypes["3"]; files whose index has no entry are skipped.
        Integer uploadType = uploadTypes.get(String.valueOf(fileIndex));
        if (uploadType == null) {
            return false;
        }

        // uploadType 1 表示任意网络均上传，uploadType 2 表示仅在网络类型为 2 时上传
        if (uploadType == 1) {
            return true;
        }
        // Any other type value, or type 2 on a network other than 2, yields false.
        return uploadType == 2 && networkType == 2;
    }

    /**
     * 判断是否为过期文件，非当前最新文件进行上传即为过期文件
     */
    private boolean isStaleFile(File file) {
        int fileIndex = logFileManager.getFileIndex(file);
        File currentFile = logFileManager.getFile(fileIndex);
        // A file counts as stale only when the manager has a current file for its index and the
        // names differ; with no current file it is treated as live and skipped.
        boolean isStale = currentFile != null && !TextUtils.equals(file.getName(), currentFile.getName());
        if (!isStale) {
            // For a live file the context's writeLog(null, fileIndex) is called before returning
            // false, so this check has a side effect.
            logManagerContext.writeLog(null, fileIndex);
        }
        return isStale;
    }

    /**
     * 记录上传失败情况，如果上传打点超过最大失败次数，则将该文件删除。
     * 达到最大上传失败次数，则不再重传。
     */
    private void recordUploadFailure(@NonNull File file) {
        String fileName = file.getName();
        // A file with an empty name is never counted, so it is never deleted here.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        // Counting starts at 1 and grows while below the configured limit; the failure that
        // arrives with the count at the limit deletes the file. With limit 3, failures one to
        // three store 1, 2, 3 and the fourth deletes.
        Integer retryTimes = retryCounts.get(fileName);
        if (retryTimes == null) {
            retryCounts.put(fileName, 1);
        } else if (retryTimes < BaseConfig.getInstance().getLogConfig().getRetryTimes()) {
            retryCounts.put(fileName, retryTimes + 1);
        } else {
            deleteFile(file);
            Statistic.newEntity().monitor(getClass(), "updateFailTimes", "Exceed Retry Times: " + file.getName());
        }
    }

    /**
     * 上传文件到S3
     */
    public void uploadFile(File file, boolean hasS3Config) {
        // A null file or context returns without calling any listener, so nothing is reported.
        if (file == null)
            return;

        if (logManagerContext.getContext() == null) {
            return;
        }

        String remoteKey = remoteStorageManager.buildRemoteKey(file);
        // hasS3Config goes in as the needZip argument, which uploadToS3 passes through unchanged.
        UploadUtil.uploadToS3(logManagerContext.getContext(), bucketName, remoteKey, file, hasS3Config, new S3Proxy.S3UploadResultListener() {
            @Override
            public void onUploadFail(String msg) {
                // Messages are matched by substring: empty input deletes both copies, upload
                // switched off deletes only a non-zip file, and any other message, including
                // parameter and compression errors from UploadUtil, counts toward retries.
                if (msg.contains("要上传的文件为空")) {
                    deleteFile(file);
                } else if (msg.contains("s3上传关闭")) {
                    deleteNonZipFile(file);
                } else {
                    recordUploadFailure(file);
                }
                // This is exact equality, so only a message equal to the switch-off text skips
                // reporting; one that merely contains it is still reported.
                if (!TextUtils.equals(msg, "s3上传关闭")) {
                    Map<String, String> reportParams = new HashMap<>();
                    reportParams.put("statusCode", String.valueOf(1)); // 0 代表上传成功，1 代表上传失败
                    reportParams.put("errorMsg", msg); // 失败信息，上报用
                    //数据上报
                    NaviRaptor.getInstance().reportWithParams("key_log_upload_result", reportParams, "");
                }
            }

            @Override
            public void onUploadSuccess() {
                // Success removes the original, its zip and its retry count.
                deleteFile(file);
                Map<String, String> reportParams = new HashMap<>();
                reportParams.put("statusCode", String.valueOf(0)); // 0 代表上传成功，1 代表上传失败
                // 数据上报
                NaviRaptor.getInstance().reportWithParams("key_log_upload_result", reportParams, "");
            }
        });
    }

    /**
     * 上传文件夹下所有文件
     */
    public void uploadAllLogs(@Nullable byte[] config) {
        int networkType = NetWorkUtil.getNetworkType(logManagerContext.getContext());
        String baseDir = logFileManager.getBaseDir();
        // Listing also deletes empty subdirectories as it walks.
        List<File> files = FileUtil.listAllFiles(new File(baseDir));
        boolean hasS3Config = false;

        // A non-null config, even an empty one, sets hasS3Config; when filtering does run, the
        // list holds snapshot copies, whose names differ from the live files.
        if (config != null) {
            hasS3Config = true;
            files = FileUtil.filterFilesByConfig(files, config);
        }

        for (int i = 0; i < ListUtils.listSize(files); i++) {
            File file = ListUtils.getListElement(files, i);
            // shouldUploadFile runs first, so isStaleFile and its writeLog side effect only run
            // for files that pass the upload checks.
            if (shouldUploadFile(networkType, file) && isStaleFile(file)) {
                uploadFile(file, hasS3Config);
            }
        }
    }

    /**
     * 重量级线程异步上传文件
     */
    public void uploadLogsAsync(@Nullable final byte[] config) {
        // Any Throwable from the scan is caught and reported, so it does not escape into the
        // executor thread.
        threadPoolManager.getHeavyExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadAllLogs(config);
                } catch (Throwable e) {
                    RaptorHelper.reportException("key_log_heavy_thread_upload", e);
                }
            }
        });
    }
}
