/*
 * Finds zipped position-log files on disk and uploads each one to the object store under the
 * "pos-engine" name, using separate directories for cellular and wifi logs. uploadFile is the
 * entry point: it checks the network state and failure throttling, then scans directories through
 * uploadCellularFiles, uploadWifiFiles and uploadDirectoryFiles. Each file found goes through
 * uploadSingleFile, which skips files already in flight and records them in uploadingFiles.
 * postUpload then checks conditions and starts the put request on FakeMainThread. The upload
 * callbacks delete uploaded files, update counters and call handleUploadResult, which cancels
 * every pending upload once wifi drops.
 */
package com.meituan.uploadfile.tools;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.android.common.pos.LocateController;
import com.meituan.android.common.pos.utils.LocatePosEngineUtil;
import com.meituan.android.common.pos.utils.RaptorUtil;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.PutObjectRequestProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.PutObjectResultProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.mss.MssCompletedCallbackProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.mss.MssErrorProxy;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;
import com.meituan.uploadfile.ApplicationInfo;
import com.meituan.uploadfile.AppUninstallMonitor;
import com.meituan.uploadfile.UploadFileControl;
import com.meituan.uploadfile.clouddata.CloudData;
import com.meituan.uploadfile.receiver.FileElement;
import com.meituan.uploadfile.utils.BabelUtil;
import com.meituan.uploadfile.utils.FakeMainThread;
import com.meituan.uploadfile.utils.FileUtils;
import com.meituan.uploadfile.utils.LogS3;
import com.meituan.uploadfile.utils.MUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UploadHelper {
    private static final String TAG = "UploadHelper";
    /**
     * Files currently queued or in flight, keyed by file path; a path stays here until its upload
     * fails, succeeds or is dropped, so rescans never queue it twice.
     */
    private final HashMap<String, FileElement> uploadingFiles = new HashMap<>();
    /**
     * Consecutive upload failures: onFailure increments it, onSuccess resets it to zero, and
     * shouldThrottle compares it with the configured limit.
     */
    int failureCount;

    // 缓存文件路径
    private File[] storageDirs = null;
    Context appContext;
    /**
     * Start of the current throttling window; shouldThrottle moves it to the present whenever it
     * lets an upload pass.
     */
    private long lastCheckTime = SystemClock.elapsedRealtime();
    private String uuid;
    /**
     * Whether the last run saw wifi (or a manual request); both uploadFile and handleUploadResult
     * check this flag so the switch from wifi to cellular cancels uploads only once.
     */
    private boolean wifiConnected;

    private synchronized void cacheElement(String key, FileElement item) {
        uploadingFiles.put(key, item);
    }

    /**
     * Called from both upload callbacks after every attempt; only keys containing "wifi" go on to
     * the network check, which runs on FakeMainThread like the uploads themselves.
     */
    final void handleUploadResult(String key, boolean isSuccess) {
        if (TextUtils.isEmpty(key)) {
            RaptorUtil.getInstance().reportSpError(9);
            return;
        }
        if (!key.contains("wifi")) {
            return;
        }
        FakeMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                boolean isWifi = AppProxy.isWifiConnected();
                if (!isWifi) {
                    BabelUtil.reportLogIfEnabled(300, " error report " + key, "issucdess:" + isSuccess);
                }
                // Cancels only on a change from wifi to no wifi; clearing the flag here stops
                // later callbacks from cancelling again until uploadFile sets it back to true.
                if (!isWifi && wifiConnected) {
                    String failureReason = "state error:";
                    BabelUtil.reportLogIfEnabled(300, " error report " + key, failureReason);
                    wifiConnected = false;

                    // clear all tasks in local cache
                    synchronized (UploadHelper.this) {
                        uploadingFiles.clear();
                    }

                    // clear all tasks from dispatch queue
                    UploadFileControl.getInstance().getMssProxy().cancelUpload();
                }
            }
        });
    }

    /**
     * Every check runs later on FakeMainThread, not on the caller's thread, so each failing branch
     * has to remove the path from uploadingFiles itself or it would stay blocked for good.
     */
    private void postUpload(FileElement element, boolean isAuto) {
        if (element == null) {
            return;
        }
        final String key = element.key;
        final String path = element.path;
        final String mimeType = element.mimeType;
        LogS3.debug("logreport post2Fakeman " + path);
        FakeMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LogS3.debug("logreport  fakeman run " + path);
                // A missing store proxy, or an automatic run with uploading turned off in config,
                // drops the file without trying.
                if (UploadFileControl.getInstance().getMssProxy() == null
                        || (isAuto && !CloudData.getInstance().getConfig().upload)) {
                    LogS3.debug(path + " upload not ready");
                    removeFromCache(path);
                } else if (appContext != null && path.contains("wifi") && !AppProxy.isWifiConnected() && isAuto
                        && !CloudData.getInstance().getConfig().uploadAllFile) {
                    LogS3.debug(path + ", now is not at wifi env");
                    removeFromCache(path);
                } else if (!LocatePosEngineUtil.isFileExists(path)) {
                    LogS3.debug(path + " not exist");
                    BabelUtil.reportLog(300, "fileNotExist", "file: " + path);
                    removeFromCache(path);
                } else {
                    LogS3.debug("logreport  put object " + mimeType);
                    PutObjectRequestProxy request = new PutObjectRequestProxy("pos-engine",
                            mimeType);
                    UploadFileControl.getInstance().getMssProxy().putObject(request,
                            path, new MssCompletedCallbackProxy<PutObjectResultProxy, MssErrorProxy>() {
                                @Override
                                public void onFailure(MssErrorProxy mssError) {
                                    // Frees the path at once so that the next scan can try this
                                    // file again.
                                    removeFromCache(path);
                                    failureCount += 1;
                                    String errorInfo = mssError != null ? mssError.toString() : "error is null";
                                    LogS3.debug(
                                            "logreport -- NetworkStateChangeReceiver::uploadSingleFile::onFailure " +
                                                    "filePathName=" + path);
                                    BabelUtil.reportLog(300, "uploadFileFailure",
                                            "file: " + key + " error:" + errorInfo);
                                    handleUploadResult(key, false);
                                }

                                @Override
                                public void onSuccess(PutObjectResultProxy mssResult) {
                                    // The path is removed from the cache only after the local file
                                    // is deleted, so a concurrent scan never queues a file that
                                    // has already been uploaded.
                                    failureCount = 0;
                                    if (key != null && key.contains("wifi")) {
                                        AppUninstallMonitor.getInstance().decreaseWifiFileCount();
                                        RaptorUtil.getInstance().reportUploadWifiSuccess();
                                    } else if (key != null) {
                                        AppUninstallMonitor.getInstance().decreaseCellularFileCount();
                                        RaptorUtil.getInstance().reportUploadCellularSuccess();
                                    }
                                    String info =
                                            " wificount:" + AppUninstallMonitor.getInstance().getWifiFileCount() +
                                                    " cellularcount:" +
                                                    AppUninstallMonitor.getInstance().getCellularFileCount() + " ";
                                    BabelUtil.reportLogIfEnabled(300, "uploadsucess", "file: " + key + info);
                                    LogS3.debug(
                                            "logreport -- NetworkStateChangeReceiver::uploadSingleFile::onSuccess " +
                                                    "filePathName=" + path);
                                    // Deleting before removeFromCache keeps a scan that runs in
                                    // between from listing a file that is already uploaded.
                                    LocatePosEngineUtil.deleteFile(path);
                                    removeFromCache(path);
                                    LocateController.getInstance().onNetworkChanged(path);
                                    handleUploadResult(key, true);
                                }
                            });
                }
            }
        });
    }

    final synchronized void removeFromCache(String key) {
        uploadingFiles.remove(key);
    }

    /**
     * Returns true only when failures pass the threshold and the window has not yet run out. The
     * threshold and window are the config values, with floors of 10 failures and 2 minutes.
     * Example: s3ErrorTimes 5 gives a threshold of 10, so failureCount 11 throttles.
     * s3ErrorGapTime 1 gives 2 * 60 * 1000 = 120000 ms.
     */
    private boolean shouldThrottle() {
        long failureThreshold = Math.max(CloudData.getInstance().getConfig().s3ErrorTimes, 10);
        boolean shouldThrottle = failureCount > failureThreshold;
        long now = SystemClock.elapsedRealtime();
        long throttleInterval = Math.max(CloudData.getInstance().getConfig().s3ErrorGapTime, 2) * 60 * 1000L;
        if (shouldThrottle && (now - lastCheckTime < throttleInterval)) {
            return true;
        } else {
            // A false result restarts the window, so throttling counts from the last check that
            // let uploads through; failureCount itself is not reset here.
            lastCheckTime = now;
            return false;
        }
    }

    /**
     * Scans <dir>/pos/<networkType> under each storage directory whose path is not part of
     * currentPath, so the directory the caller scans next is not listed twice. Any exception stops
     * the scan and is reported, not thrown.
     */
    private void uploadDirectoryFiles(Context context, String currentPath, String networkType, boolean isAuto) {
        if (context == null) {
            return;
        }

        try {
            // The storage directory list is built on first use from the app's inner file
            // directory; when that is null the method returns and the next call tries again.
            if (this.storageDirs == null) {
                //初始化资源
                synchronized (this) {
                    if (this.storageDirs == null) {
                        File file = FileUtil.getInnerFile(context, "");
                        if (file == null) {
                            return;
                        }
                        this.storageDirs = new File[]{file};
                    }
                }
            }

            ArrayList<String> projectPaths = new ArrayList(10);

            for (File dirFile : this.storageDirs) {
                String path = dirFile.getAbsolutePath();
                // Containment test on strings: a storage path that is a prefix of the logger path
                // is skipped, since the caller lists that logger path directly.
                if (!currentPath.contains(path)) {
                    projectPaths.add(path);
                }
            }

            for (String sPath : projectPaths) {
                String[] filepath =
                        LocatePosEngineUtil.listZipFilesAndCleanZeroSize(sPath + File.separator + "pos" + File.separator + networkType,
                                context);
                LogS3.debug("path=" + sPath);
                if (filepath != null) {
                    LogS3.debug("path=" + sPath);
                    LogS3.debug("-- NetworkStateChangeReceiver::upLoadCellulaFile filepath.length = " +
                            filepath.length);
                } else {
                    LogS3.debug("path=" + sPath);
                    LogS3.debug("-- NetworkStateChangeReceiver::upLoadCellulaFile filepath.length = null");
                }
                // 上传文件
                if (filepath != null) {
                    for (String curFilePath : filepath) {
                        if (!TextUtils.isEmpty(curFilePath)) {
                            uploadSingleFile(curFilePath, context, networkType, isAuto);
                        }
                    }
                }
            }
        } catch (Exception e) {
            BabelUtil.reportLog(300, "exception", e.getLocalizedMessage());
        }


    }

    /**
     * Automatic runs stop when uploading is turned off in config, and all runs stop when automatic
     * upload is disabled in UploadFileControl. Otherwise it scans the storage directories and then
     * the cellular logger path.
     */
    private void uploadCellularFiles(Context context, boolean isAuto) {
        LogS3.debug("-- NetworkStateChangeReceiver::upLoadCellulaFile, isAuto:" + isAuto);
        if (context == null || (isAuto && !CloudData.getInstance().getConfig().upload)) {
            LoganProxy.w("Shadow-MtNavi-UploadHelper isUpload return false", 3);
            return;
        }

        if (!UploadFileControl.getInstance().isAutoUploadEnabled()) {
            LoganProxy.w("Shadow-MtNavi-UploadHelper getIsReportWifiS3 is false", 3);
            return;
        }
        String cellularPath = LocatePosEngineUtil.getCellularLoggerPath();
        uploadDirectoryFiles(context, cellularPath, "cellular", isAuto);

        // The listing call both returns the zip files and removes empty ones, so an empty file is
        // never uploaded.
        String[] filepath = LocatePosEngineUtil.listZipFilesAndCleanZeroSize(cellularPath, context);
        LogS3.debug("path=" + cellularPath);
        if (filepath != null) {
            LogS3.debug("-- NetworkStateChangeReceiver::upLoadCellulaFile filepath.length = " +
                    filepath.length);
        } else {
            LogS3.debug("-- NetworkStateChangeReceiver::upLoadCellulaFile filepath.length = null");
        }
        // 上传文件
        if (filepath != null) {
            for (String curFilePath : filepath) {
                if (!TextUtils.isEmpty(curFilePath)) {
                    uploadSingleFile(curFilePath, context, "cellular", isAuto);
                }
            }
        }
    }

    /**
     * Runs under uploadFile's lock, so the containsKey check and the later cacheElement cannot
     * interleave with another scan.
     */
    private void uploadSingleFile(String curFilePath, Context context, String networkType, boolean isAuto) {
        if (this.uploadingFiles.containsKey(curFilePath)) {
            LogS3.debug("-- NetworkStateChangeReceiver::uploadSingleFile:: is in array"
                    + curFilePath);
            return;
        }

        FileElement item = FileUtils.createFileElement(curFilePath, context, networkType);
        if (item == null) {
            return;
        }

        // Manual (non-automatic) runs upload only files whose stored value falls inside the time
        // range that MUtil reads from the context; files outside that range are left on disk and
        // are not cached.
        if (!isAuto) {
            long fileTimeStamp = item.getUploadedBytes();
            LogS3.debug("pang -- NetworkStateChangeReceiver#uploadSingleFile, fileTimeStamp:" + fileTimeStamp);
            long startTime = MUtil.getStartTime(context);
            long endTime = MUtil.getEndTime(context);
            LogS3.debug("pang -- NetworkStateChangeReceiver#uploadSingleFile, startTime:" + startTime + ", endTime:" + endTime);
            if (!MUtil.isInTimeRange(fileTimeStamp, startTime, endTime)) {
                return;
            }
        }

        // The path is cached before posting, so a scan that starts before the posted task runs
        // already skips this file.
        this.cacheElement(curFilePath, item);
        this.postUpload(item, isAuto);
    }

    /**
     * Unlike the cellular scan, this needs both automatic and manual upload enabled, and it
     * reports a missing listing rather than only logging it.
     */
    private void uploadWifiFiles(Context context, boolean isAuto) {
        LogS3.debug("-- NetworkStateChangeReceiver::uploadWifiFile, isAuto:" + isAuto);
        if (context == null || (isAuto && !CloudData.getInstance().getConfig().upload)) {
            LoganProxy.w("Shadow-MtNavi-UploadHelper isUpload return false", 3);
            return;
        }

        if (!UploadFileControl.getInstance().isAutoUploadEnabled() || !UploadFileControl.getInstance().isManualUploadEnabled()) {
            LoganProxy.w("Shadow-MtNavi-UploadHelper getIsReportWifiS3 return false", 3);
            return;
        }
        String wifiPath = LocatePosEngineUtil.getWifiLoggerPath();
        uploadDirectoryFiles(context, wifiPath, "wifi", isAuto);

        String[] filepath = LocatePosEngineUtil.listZipFilesAndCleanZeroSize(wifiPath, context);
        LogS3.debug("path=" + wifiPath);
        if (filepath != null) {
            LogS3.debug("-- NetworkStateChangeReceiver::uploadWifiFile filepath.length = " +
                    filepath.length);
        } else {
            LogS3.debug("-- NetworkStateChangeReceiver::uploadWifiFile filepath.length = null");
            String file = "file is null traversefile:sPath is " + wifiPath;
            BabelUtil.reportLog(300, file, "");
        }
        if (filepath != null) {
            for (String curFilePath : filepath) {
                if (!TextUtils.isEmpty(curFilePath)) {
                    uploadSingleFile(curFilePath, context, "wifi", isAuto);
                }

            }
        }
    }

    /**
     * Synchronized, so scans never overlap, although the uploads they post run later. A missing
     * uuid aborts the whole run. Without wifi and without a manual request, a previous wifi state
     * is treated as a network change: the cache is cleared and pending uploads are cancelled. A
     * manual request marks the state as wifi even on cellular.
     */
    public synchronized void uploadFile(Context context, boolean isAuto, boolean isManual) {
        this.uuid = ApplicationInfo.getInstance(context).getUuid();
        if (TextUtils.isEmpty(this.uuid)) {
            BabelUtil.reportLog(302, "UploadHelper", "uploadFile mUUID is null");
            return;
        }
        LogS3.debug("perform:current network is wifi = " + this.wifiConnected);
        if (!AppProxy.isWifiConnected() && !isManual) {
            if (this.wifiConnected) {
                this.wifiConnected = false;
                this.uploadingFiles.clear();
                BabelUtil.reportLog(302, "UploadHelper", "uploadFile cancelUpload");
                if (UploadFileControl.getInstance().getMssProxy() != null) {
                    UploadFileControl.getInstance().getMssProxy().cancelUpload();
                }
                LogS3.debug("perform:cancel all upload---");
            }
        } else {
            this.wifiConnected = true;
        }

        LogS3.debug("perform:current network is wifi " + this.wifiConnected);

        // Throttling applies only off wifi; on wifi or in manual mode uploads go ahead whatever
        // failureCount is.
        if (!this.wifiConnected && this.shouldThrottle()) {
            BabelUtil.reportLog(300, "NetworkStateChangeReceiver", " onReceive alwaysS3Error:");
            return;
        }

        LogS3.debug("perform:uploadFile");

        try {
            this.appContext = context;
            // The cellular-only branch needs no wifi, no manual request, and either a
            // non-automatic run or uploadAllFile off. Example: an automatic run on cellular with
            // uploadAllFile on takes the else branch and scans both directories.
            if (!AppProxy.isWifiConnected() && (!isAuto || !CloudData.getInstance().getConfig().uploadAllFile) && !isManual) {
                if (LocatePosEngineUtil.getCellularLoggerPath() == null) {
                    return;
                }
                this.uploadCellularFiles(context, isAuto);
            } else {
                if (LocatePosEngineUtil.getWifiLoggerPath() == null) {
                    return;
                }
                // The cellular backlog is scanned before the wifi directory on the same run, and
                // each scan needs its own logger path to be non-null.
                this.uploadCellularFiles(context, isAuto);
                this.uploadWifiFiles(context, isAuto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
