/*
 * Accepts upload requests, validates them, and runs at most maxRunningCount uploads at once,
 * parking the rest in a waiting map. Each started cell goes through either the static tunnel or
 * the retrofit tunnel with an internal callback. Success or failure reports monitor metrics, then
 * frees the running slot through onCellFinished, which may promote one waiting cell, and then
 * posts the user callback to the main thread. Cancellation removes cells from either map, marks
 * them canceled, reports them as failures and aborts any in-flight call or task. Every change to
 * the two maps happens under the instance lock.
 */
package com.meituan.android.mss.upload;

import android.os.Handler;
import android.os.Looper;

import com.meituan.android.mss.MssCompletedCallback;
import com.meituan.android.mss.MssCoreConfig;
import com.meituan.android.mss.MssProgressCompletedCallback;
import com.meituan.android.mss.model.MssBaseResult;
import com.meituan.android.mss.model.MssConfig;
import com.meituan.android.mss.monitor.MssMonitorUtils;
import com.meituan.android.mss.net.MssRetrofitTunnel;
import com.meituan.android.mss.net.STNetworkTunnel;
import com.meituan.android.mss.net.error.ClientException;
import com.meituan.android.mss.net.error.MssError;
import com.meituan.android.mss.starmanutils.MD5Tool;
import com.meituan.android.mss.utils.ConstantCode;
import com.meituan.android.mss.utils.ErrorCodeConvert;
import com.meituan.android.mss.utils.MssLog;
import com.meituan.android.mss.utils.StringUtils;
import com.meituan.android.mss.utils.VerifyUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @brief 控制上传并发度及顺序的类，下层请求使用static tunnel或retrofit tunnel
 */
public class UploadManager {
    private static final String TAG = "UploadManager";

    private final STNetworkTunnel stNetworkTunnel;
    private final MssRetrofitTunnel retrofitTunnel;

    // 待准备状态
    public static final int STATUS_IDLE = 0;
    // 待上传状态
    public static final int STATUS_WAITING = 1;
    // 上传中状态
    public static final int STATUS_RUNNING = 2;
    // 上传成功状态
    public static final int STATUS_SUCCESS = 3;
    // 上传失败状态
    public static final int STATUS_FAILED = 4;
    // 上传取消状态
    public static final int STATUS_CANCELED = 5;

    /**
     * Static, so each constructor call overwrites it with that manager's config.maxRequests, and
     * the limit is shared by every instance; enqueue and onCellFinished compare
     * runningCells.size() against it.
     */
    private static int maxRunningCount = 5;
    private static final int DEFAULT_RUNNING_LIMIT = 2;

    /**
     * Bound to the main looper, so user callbacks, including progress ticks, run on the UI thread
     * whatever thread the tunnel reports from.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cells that hold a slot and whose transfer has been started. ConcurrentHashMap lets the loops
     * in onCellFinished and cancelAll remove entries while iterating keySet without a
     * ConcurrentModificationException.
     */
    private Map<String, UploadCell> runningCells = new ConcurrentHashMap<>();
    private Map<String, UploadCell> waitingCells = new ConcurrentHashMap<>();
    private final MssConfig config;

    /**
     * The config is read from stNetworkTunnel, so that tunnel must already carry it; the retrofit
     * tunnel is used for uploads and for the biz id in reports.
     */
    public UploadManager(STNetworkTunnel stNetworkTunnel, MssRetrofitTunnel retrofitTunnel) {
        this.stNetworkTunnel = stNetworkTunnel;
        this.retrofitTunnel = retrofitTunnel;
        MssConfig config = stNetworkTunnel.config;
        maxRunningCount = config.maxRequests;
        this.config = config;
    }

    /**
     * 上传一个cell， 加入执行队列或等待队列
     * @param cell
     */
    private synchronized void enqueue(UploadCell cell) {
        String key = cell.getFileName();
        // The size check, the put and the start all happen under one lock hold. With
        // maxRunningCount 5 and 5 cells running, a sixth cell goes to waitingCells in
        // STATUS_WAITING and is not started.
        if (runningCells.size() < maxRunningCount) {
            cell.setState(STATUS_RUNNING);
            runningCells.put(key, cell);
            startUpload(cell);
        } else {
            cell.setState(STATUS_WAITING);
            waitingCells.put(key, cell);
        }
    }

    /**
     * 上传一个cell完毕
     * @param cell
     */
    private synchronized void onCellFinished(UploadCell cell) {
        MssLog.logMessage(TAG, "upload finish, object :" + cell.getObjectKey() + ";status:" + cell.state);
        runningCells.remove(cell.getFileName());
        // There is nothing to promote when the queue is empty or no slot opened; otherwise at most
        // one waiting cell is started per finished cell.
        if (waitingCells.size() <= 0 || runningCells.size() >= maxRunningCount) {
            return;
        }
        UploadCell waitingCell;
        // ConcurrentHashMap iteration order is unspecified, so which waiting cell starts next is
        // not tied to arrival order.
        for (String key : waitingCells.keySet()) {
            waitingCell = waitingCells.remove(key);
            // Entries not in STATUS_WAITING are still removed from the map but are not started,
            // and the loop moves on to the next key.
            if (waitingCell != null && waitingCell.getState() == STATUS_WAITING) {
                waitingCell.setState(STATUS_RUNNING);
                runningCells.put(key, waitingCell);
                startUpload(waitingCell);
                break;
            }
        }
    }

    /**
     * 上传失败
     * @param cell
     * @param clientException
     */
    private void handleFailure(final UploadCell cell, final MssError clientException) {
        // A cell already marked canceled by cancelUpload or cancelAll reports CODE_CANCELED
        // (-5001) whatever error is passed; otherwise the code comes from ErrorCodeConvert, for
        // example a service error's HTTP status.
        int code = (cell.getState() == STATUS_CANCELED) ? ConstantCode.CODE_CANCELED : ErrorCodeConvert.toErrorCode(clientException);
        MssLog.logMessage(TAG, "object:" + cell.getObjectKey() + ";fail code:" + code);

        //监控
        reportMonitor(cell, code);

        long useTime;
        // progressBytes holds the start time that startUpload set. The report is skipped unless
        // that time is above zero and the run is within timeoutLimit seconds; with timeoutLimit
        // 60, only runs up to 60000 ms are reported.
        if (cell.progressBytes > 0L && (useTime = System.currentTimeMillis() - cell.progressBytes) <= MssCoreConfig.timeoutLimit * 1000) {
            MssMonitorUtils.reportUpload(StringUtils.replaceDefault(retrofitTunnel.getBizId(), cell.bucket), "s3_simple_upload", ErrorCodeConvert.toErrorCodeString(clientException), cell.totalBytes, useTime, cell.completed);
        }

        MssLog.logMessage(TAG, "upload fail msg: " + clientException.toString());
        // The slot is freed, and possibly a waiting cell started, before the user callback is
        // posted to the main thread.
        onCellFinished(cell);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cell.getCallback() != null) {
                    cell.getCallback().onFailure(clientException);
                }
            }
        });
    }

    /**
     * 上传成功
     * @param result
     */
    private void handleSuccess(final UploadCell cell, final MssBaseResult result) {
        // upload success
        cell.setState(STATUS_SUCCESS);

        // Reports 200 to the PV metric first; the timing window below matches the one in
        // handleFailure.
        reportMonitor(cell, ConstantCode.CODE_SUCCESS);

        long useTime;
        if (cell.progressBytes > 0L && (useTime = System.currentTimeMillis() - cell.progressBytes) <= MssCoreConfig.timeoutLimit * 1000) {
            MssMonitorUtils.reportUpload(StringUtils.replaceDefault(retrofitTunnel.getBizId(), cell.bucket), "s3_simple_upload", String.valueOf(ConstantCode.CODE_SUCCESS), cell.totalBytes, useTime, cell.completed);
        }

        onCellFinished(cell);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cell.getCallback() != null) {
                    cell.getCallback().onSuccess(result);
                }
            }
        });
    }

    /**
     * 上报Pv日志
     * @param cell
     * @param code: http status code or error code
     */
    private void reportMonitor(UploadCell cell, int code) {
        if (cell == null) {
            return;
        }
        // uploadedBytes holds the enqueue time set in upload(), so totalCost includes time spent
        // waiting for a slot. The cast to int happens before the check against the timeoutLimit
        // window.
        int totalCost = (int)(System.currentTimeMillis() - cell.uploadedBytes);
        if (cell.uploadedBytes > 0L && totalCost <= MssCoreConfig.timeoutLimit * 1000) {
            MssMonitorUtils.reportPv("s3_simple_upload", code, (int)cell.getTotalBytes(), 0, totalCost);
        }
    }

    /**
     * 开始上传
     * @param cell
     */
    private void startUpload(final UploadCell cell) {
        // Captured once, so every progress post uses the callback the cell had when it started.
        final MssCompletedCallback completedCallback = cell.getCallback();
        String uploadPath = cell.getFilePath();
        // The size is read when the transfer starts, not when it is enqueued; File.length gives 0
        // if the file vanished in between.
        cell.totalBytes = new File(uploadPath).length();
        // progressBytes is reused as the start timestamp that handleSuccess and handleFailure
        // subtract from.
        cell.progressBytes = System.currentTimeMillis();
        cell.request.uploadPath = uploadPath;

        STNetworkTunnel.Callback internalCallback = new STNetworkTunnel.Callback() {
            @Override
            public void onError(MssError error) {
                cell.setState(STATUS_FAILED);
                MssLog.logDebug(TAG, "upload fail:" + error.toString() + ";object:" + cell.getObjectKey());
                // Canceled errors are not reported here, because cancelUpload and cancelAll
                // already passed the cell to handleFailure when aborting its call; reporting again
                // would invoke onFailure a second time.
                if (ErrorCodeConvert.toErrorCode(error) != ConstantCode.CODE_CANCELED) {
                    handleFailure(cell, error);
                }
            }

            @Override
            public void onProgress(final long current, final long total) {
                // progress bar handle
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (completedCallback instanceof MssProgressCompletedCallback) {
                            ((MssProgressCompletedCallback) completedCallback).onProgress(current, total);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(MssBaseResult result) {
                handleSuccess(cell, result);
            }
        };
        // MssCoreConfig.useStaticTunnel is a global switch read on every start. cell.completed
        // records which tunnel was used and is passed as the last argument of reportUpload.
        if (MssCoreConfig.useStaticTunnel) {
            MssLog.logMessage(TAG, "upload with statictunnel");
            stNetworkTunnel.uploadCell(cell, internalCallback);
            cell.completed = true;
        } else {
            MssLog.logMessage(TAG, "upload with retrofit");
            retrofitTunnel.putObject2(cell, internalCallback);
            cell.completed = false;
        }
    }

    /**
     * 匹配取消目标
     * @param request
     */
    public synchronized void cancelUpload(PutObjectRequest request) {
        // Rebuilds the same MD5 key that upload() uses, so only a request with the same service
        // URL, bucket and key matches.
        String requestKey = MD5Tool.md5(config.serviceUtils.getS3PlusUrl() + "/" + request.bucket + "/" + request.key);

        // set the cancel state
        UploadCell cell = waitingCells.remove(requestKey);
        // A waiting cell never started, so only its failure callback has to fire.
        if (cell != null) {
            MssLog.logMessage(TAG, "set request cancel:" + cell.getObjectKey());
            cell.setState(STATUS_CANCELED);
            handleFailure(cell, new MssError(new ClientException("Upload Canceled"), null));
        }

        // The cell leaves runningCells before handleFailure, so the remove in onCellFinished does
        // nothing, but it can still promote a waiting cell into the freed slot.
        UploadCell target = runningCells.remove(requestKey);
        if (target != null) {
            MssLog.logMessage(TAG, "cancel execute task:" + target.getObjectKey());
            target.setState(STATUS_CANCELED);
            handleFailure(target, new MssError(new ClientException("Upload Canceled"), null));
            // The call and the upload task are aborted after the failure is reported; the canceled
            // error the tunnel then raises is filtered out in startUpload's onError.
            if (target.call != null) {
                target.call.cancel();
            }
            //关闭静默通道
            if (target.uploadTask != null) {
                target.uploadTask.cancel();
            }
        }
    }

    /**
     * 取消所有的等待和正在执行的请求
     */
    public synchronized void cancelAll() {
        MssLog.logMessage(TAG, "cancel all. ready size:" + waitingCells.size() + ";running size:" + runningCells.size());
        if (waitingCells.size() > 0) {
            // handleFailure re-enters the synchronized onCellFinished on the same thread, which
            // Java's reentrant monitors allow.
            for(String key : waitingCells.keySet()) {
                UploadCell cell = waitingCells.remove(key);
                if (cell != null) {
                    MssLog.logMessage(TAG, "ready cell cancel:" + cell.getObjectKey());
                    cell.setState(STATUS_CANCELED);
                    handleFailure(cell, new MssError(new ClientException("Upload Canceled"), null));
                }
            }
        }
        if (runningCells.size() > 0) {
            for(String key : runningCells.keySet()) {
                UploadCell cell = runningCells.remove(key);
                if (cell != null) {
                    MssLog.logMessage(TAG, "running cell cancel:" + cell.getObjectKey());
                    // Here the running cell is aborted before handleFailure, the reverse of
                    // cancelUpload; the canceled state set first makes handleFailure report
                    // CODE_CANCELED either way.
                    cell.setState(STATUS_CANCELED);
                    if (cell.call != null) {
                        MssLog.logDebug(TAG, "upload cancel:" + cell.call);
                        cell.call.cancel();
                    }

                    //关闭静默通道
                    if (cell.uploadTask != null) {
                        cell.uploadTask.cancel();
                    }

                    handleFailure(cell, new MssError(new ClientException("Upload Canceled"), null));
                }
            }
        }
    }

    /**
     * @param request 请求对象
     * @param callback 回调函数
     * @brief 外部调用上传接口
     */
    public void upload(PutObjectRequest request, String filePath, MssCompletedCallback<PutObjectResult, MssError> callback) {
         // 校验bucket name
        if (!VerifyUtils.isValidBucketName(request.bucket)) {
            // Validation failures call onFailure synchronously on the caller's thread, not through
            // mainHandler. The ClientException code is 101 for a bad bucket and 102 for a bad key
            // or a missing file.
            callback.onFailure(new MssError(new ClientException(1, 101, new IllegalArgumentException("bucket命名不规范")), null));
            MssLog.logMessage(TAG, "bucket name is illegal. " + request.bucket);
            return;
        }

        // 校验object name
        if (!VerifyUtils.isValidKey(request.key)) {
            callback.onFailure(new MssError(new ClientException(1, 102, new IllegalArgumentException("object命名不规范")), null));
            MssLog.logMessage(TAG, "object name is illegal. " + request.key);
            return;
        }

        // 目标文件检测
        File targetFile = new File(filePath);
        // Only existence is checked here; the length is read later, in startUpload.
        if (!targetFile.exists()) {
            callback.onFailure(new MssError(new ClientException(1, 102, new IllegalArgumentException("待上传文件不存在")), null));
            MssLog.logMessage(TAG, "error upload file is not exist!!!" + request.key);
            return;
        }

        // MD5 of service URL, bucket and key, so two uploads of different files to the same object
        // share one key.
        String requestKey = MD5Tool.md5(config.serviceUtils.getS3PlusUrl() + "/" + request.bucket + "/" + request.key);
        // The duplicate check and enqueue share one lock hold, so two threads cannot both pass the
        // check for the same key.
        synchronized (this) {
            // A duplicate of a pending or running upload is dropped without invoking its callback.
            if (runningCells.containsKey(requestKey) || waitingCells.containsKey(requestKey)) {
                MssLog.logMessage(TAG, "upload cell is repeat, drop it. " + request.key);
                return;
            }
            UploadCell cell = new UploadCell(request, requestKey, filePath, callback);
            // uploadedBytes is reused as the enqueue timestamp that reportMonitor measures the
            // total cost from.
            cell.uploadedBytes = System.currentTimeMillis();
            enqueue(cell);
        }
    }
}
