/*
 * Downloads objects to a local path through one of two tunnels and passes progress, success and
 * failure to the caller on the main thread. download builds a tunnel callback that reports metrics
 * on whatever thread the tunnel calls it from, then posts each result to mainHandler.
 * MssCoreConfig.useStaticTunnel picks the static tunnel or the retrofit tunnel on each call. For
 * ranged downloads, callers store the call and callback through the setters so cancelRangeDownload
 * can reach them. saveRangeBody writes each ranged response into the file at the offset named by
 * its Content-Range header.
 */
package com.meituan.android.mss.download;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.meituan.android.mss.MssCompletedCallback;
import com.meituan.android.mss.MssCoreConfig;
import com.meituan.android.mss.MssProgressCompletedCallback;
import com.meituan.android.mss.model.MssBaseResult;
import com.meituan.android.mss.monitor.MssMonitorUtils;
import com.meituan.android.mss.net.MssRetrofitTunnel;
import com.meituan.android.mss.net.STNetworkTunnel;
import com.meituan.android.mss.net.error.ClientException;
import com.meituan.android.mss.net.error.MssError;
import com.meituan.android.mss.utils.ErrorCodeConvert;
import com.meituan.android.mss.utils.MssLog;
import com.meituan.android.mss.utils.StringUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /**
     * Used when MssCoreConfig.useStaticTunnel is true; download also requires it to be non-null on
     * either path.
     */
    private final STNetworkTunnel staticTunnel;

    /**
     * Used when the static tunnel is off. download also reads its biz id for metrics, so it must
     * be non-null even on the static path.
     */
    private final MssRetrofitTunnel retrofitTunnel;

    /**
     * Shared by all instances; download posts every caller-facing result here so that callbacks
     * run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set with setDownloadCall. cancelDownload cancels it and then fails downloadCallback, so both
     * must be set for a cancel to stop the transfer and reach the caller.
     */
    private Call<ResponseBody> downloadCall;
    private MssCompletedCallback<GetObjectResult, MssError> downloadCallback;
    private Call<ResponseBody> rangeDownloadCall;
    private MssCompletedCallback<GetObjectResult, MssError> rangeDownloadCallback;

    /**
     * Receives from saveRangeBody the running byte count of the ranged body currently being
     * written.
     */
    private ISaveObserver progressObserver;
    private ISaveObserver saveObserver;

    /**
     * Leaves both tunnels null, so download on an instance from create() returns at once without
     * calling its callback.
     */
    private DownloadManager() {
        this(null, null);
    }

    public DownloadManager(STNetworkTunnel staticTunnel, MssRetrofitTunnel mssTunnel) {
        this.retrofitTunnel = mssTunnel;
        this.staticTunnel = staticTunnel;
    }

    public static DownloadManager create() {
        return new DownloadManager();
    }

    public void release() {
    }

    public void setDownloadCallback(MssCompletedCallback<GetObjectResult, MssError> callback) {
        this.downloadCallback = callback;
    }

    public void setDownloadCall(Call<ResponseBody> call) {
        this.downloadCall = call;
    }

    public void setSaveObserver(ISaveObserver observer) {
        saveObserver = observer;
    }

    public void setRangeDownloadCallback(MssCompletedCallback<GetObjectResult, MssError> callback) {
        this.rangeDownloadCallback = callback;
    }

    public void setRangeDownloadCall(Call<ResponseBody> downloadCall) {
        this.rangeDownloadCall = downloadCall;
    }

    public void setProgressObserver(ISaveObserver observer) {
        progressObserver = observer;
    }

    public interface ISaveObserver {
        void onProgress(int progress);
    }

    /**
     * Set to true once download hands the request to a tunnel, and passed as the last argument of
     * each download report.
     */
    private boolean downloading;
    // 下载通用
    public void cancelDownload() {
        if (downloadCall != null) {
            downloadCall.cancel();
        }
        if (downloadCallback != null) {
            downloadCallback.onFailure(new MssError(new ClientException(1, 100), null));
        }
    }

    /**
     * Does the same as cancelDownload, but for the ranged call and ranged callback pair.
     */
    public void cancelRangeDownload() {
        if (rangeDownloadCall != null) {
            rangeDownloadCall.cancel();
        }
        if (rangeDownloadCallback != null) {
            rangeDownloadCallback.onFailure(new MssError(new ClientException(1, 100), null));
        }
    }

    /**
     * Returns without calling any callback if either tunnel is missing; otherwise it starts the
     * transfer through one tunnel and measures cost from start.
     */
    public void download(@NonNull final GetObjectRequest request, @NonNull final String localSavePath, @NonNull final MssCompletedCallback<GetObjectResult, MssError> completedCallback) {
        if (staticTunnel == null || retrofitTunnel == null) {
            return;
        }
        final long start = System.currentTimeMillis();
        STNetworkTunnel.Callback callback = new STNetworkTunnel.Callback() {

            @Override
            public void onProgress(final long bytesRead, final long contentLength) {
                // Progress goes only to callers that implement MssProgressCompletedCallback; plain
                // completion callbacks receive no progress posts.
                if (completedCallback instanceof MssProgressCompletedCallback) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((MssProgressCompletedCallback) completedCallback).onProgress(bytesRead, contentLength);
                        }
                    });
                }
            }

            @Override
            public void onError(final MssError error) {
                // Metrics are reported on the tunnel's callback thread before the failure is
                // posted, with a byte size of 0 for errors.
                int code = ErrorCodeConvert.toErrorCode(error);
                String bizId = StringUtils.replaceDefault(retrofitTunnel.getBizId(), request.bucket);
                reportDownloadMetrics("s3_simple_download", code, 0, start, error, bizId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (completedCallback != null) {
                            completedCallback.onFailure(error);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(MssBaseResult result) {
                // The cast expects the tunnel to pass a GetObjectResult here; the reported byte
                // size is its contentLength narrowed to int.
                final GetObjectResult objectResult = (GetObjectResult) result;
                String bizId = StringUtils.replaceDefault(retrofitTunnel.getBizId(), request.bucket);
                reportDownloadMetrics("s3_simple_download", 200, (int) objectResult.contentLength, start, null, bizId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (completedCallback != null) {
                            completedCallback.onSuccess(objectResult);
                        }
                    }
                });
            }
        };
        // The flag is read on each call, so changing it affects only downloads started afterwards.
        if (MssCoreConfig.useStaticTunnel) {
            MssLog.logMessage(TAG, "download with statictunnel");
            staticTunnel.getObject(request, localSavePath, callback);
            downloading = true;
        } else {
            MssLog.logMessage(TAG, "download with retrofit");
            retrofitTunnel.getObject2(request, localSavePath, callback);
            downloading = true;
        }
    }

    // 断点续传相关
    public boolean saveRangeBody(Response<ResponseBody> responseBody, String localSavePath) {
        // Returns false, writing nothing, when the response has no body.
        ResponseBody body = responseBody.body();
        if (body == null) {
            return false;
        }

        List<Header> headers = responseBody.headers();
        String range = "";

        // Matches the header name exactly and with case sensitivity, keeping the first match. With
        // no match, range stays empty and the next check returns false.
        for (Header header : headers) {
            if ("Content-Range".equals(header.getName())) {
                range = header.getValue();
                break;
            }
        }
        if (range.indexOf("-") < 0) {
            return false;
        }
        // Takes the text between the first space and the first dash: for "bytes 1024-2047/4096"
        // that is "1024", so writing starts at byte 1024. A non-numeric value there throws
        // NumberFormatException, which this method does not catch.
        long startPosition = Long.valueOf(range.substring(range.indexOf(" ") + 1, range.indexOf("-")));
        java.io.RandomAccessFile currentPart = null;

        try {
            // Mode "rw" creates the file if it is absent and keeps existing bytes, so parts
            // written earlier from other ranges survive.
            currentPart = new java.io.RandomAccessFile(new File(localSavePath), "rw");

            // Seeking beyond the current end is allowed; the file grows to cover the range once
            // bytes are written there.
            currentPart.seek(startPosition);
            InputStream is = null;

            // Counts bytes of this body only, not the file offset. For a part starting at 1024,
            // the observer sees 4096 after a first full read, not 5120.
            int readLength = 0;
            byte[] buf = new byte[4096];
            try {
                is = body.source();
                int len;
                while ((len = is.read(buf)) != -1) {
                    readLength += len;
                    currentPart.write(buf, 0, len);
                    if (progressObserver != null) {
                        progressObserver.onProgress(readLength);
                    }
                }
            } catch (IOException e) {
                // A read or write failure returns false; the finally block still closes both
                // streams first.
                return false;
            } finally {
                if (is != null) {
                    is.close();
                }
                currentPart.close();
            }

        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Skips reporting when start is not positive or the call took longer than
     * timeoutLimit. With a value of 30, the cutoff is 30000 ms.
     */
    private void reportDownloadMetrics(String name, int resultCode, int byteSize, long start, MssError s3Exception, String bizId) {
        // Elapsed time in milliseconds since download was called.
        int costTime = (int) (System.currentTimeMillis() - start);
        if (start <= 0 || costTime > MssCoreConfig.timeoutLimit * 1000) {//costTime是ms MssCoreConfig.timeoutLimit是s
            return;
        }
        MssMonitorUtils.reportPv(name, resultCode, 0, byteSize, costTime);
        // A null error is recorded as "200"; otherwise the error is converted to its code string.
        String ec = s3Exception == null ? "200" : ErrorCodeConvert.toErrorCodeString(s3Exception);
        MssMonitorUtils.reportDownload(bizId, ec, byteSize, costTime, downloading);
    }

}
