/*
 * Runs one download on the thread that calls run(): it turns the download Request into a streaming
 * HTTP request, adding a Range header when break-point download is on so data is appended to a
 * temp file, executes it through IRetrofitDownloader and streams the body to disk. Progress and
 * the result are written into the shared DownloadInfo and passed to DownloadListener, and on a
 * pool thread to ReportListener. Status moves to 2 while running, then to 3 on success or to 5 on
 * error. cancel() may be called from another thread at any time, and run() checks the canceled
 * flag at each stage, stopping the copy and skipping completion or error handling once it is set.
 */
package com.sankuai.meituan.retrofit2.downloader;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Headers;
import com.sankuai.meituan.retrofit2.LogUtils;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.downloader.exception.DownloadException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Map;

class DownloadTask implements Runnable {
    private static final String HEADER_RANGE = "Range";

    private final DownloadInfo downloadInfo;
    private final IRetrofitDownloader retrofitDownloader;
    private final DownloadListener downloadListener;
    private final LogUtils.LogListener logListener;
    private final ReportListener reportListener;
    private final BreakPointFileWorker breakPointFileWorker;

    /**
     * Volatile so the copy loop in writeToFile sees a cancel() from another thread on its next
     * read. The flag is set, and run()'s check before setting status 2 is made, under this task's
     * monitor; since cancel() sets status 4 after the flag, status ends at 4 whichever thread goes
     * first.
     */
    private volatile boolean canceled = false;
    /**
     * Stays -1 if execute() returns null or throws; every report sends it as response_code, and a
     * value of 206 selects append mode for the temp file.
     */
    private int responseCode = -1;

    public DownloadTask(DownloadInfo downloadInfo, IRetrofitDownloader retrofitDownloader,
                        DownloadListener downloadListener, LogUtils.LogListener logListener,
                        ReportListener reportListener, BreakPointFileWorker breakPointFileWorker) {
        this.downloadInfo = downloadInfo;
        this.retrofitDownloader = retrofitDownloader;
        this.downloadListener = downloadListener;
        this.logListener = logListener;
        this.reportListener = reportListener;
        this.breakPointFileWorker = breakPointFileWorker;
    }

    private void log(String msg) {
        if (logListener != null) {
            logListener.onLog(msg);
        }
    }

    /**
     * Builds and sends the report on the shared pool so the download thread never waits on the
     * listener. The map is built when the job runs, so it reflects DownloadInfo at that moment,
     * and any throwable from building or sending is dropped.
     */
    private void reportResult(String addr, final boolean success) {
        if (reportListener == null) {
            return;
        }

        Utils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> reportMap = Utils.buildReportMap(downloadInfo);
                    reportMap.put("success", success ? 1 : 0);
                    reportMap.put("response_code", responseCode);
                    reportListener.onReport(addr, downloadInfo.downloadRecord.downloadTime, reportMap);
                } catch (Throwable t) {
                }
            }
        });
    }

    /**
     * Returns the bytes written by this call only and sets downloadedLength to that same count, so
     * a resumed download excludes what the temp file already held: with 1000 bytes saved and a 206
     * body of 500, both are 500. Both streams are closed whether the copy ends, is cancelled or
     * throws.
     */
    private long writeToFile(File file, InputStream is, boolean append) throws IOException {
        // create parent dir if not exists
        Utils.ensureParentDir(file);

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file, append));
            long allBytes = 0;
            int bytes;
            byte[] buffer = new byte[4 * 1024];
            // The flag is checked before each read, so a cancel stops within one more 4 KB chunk;
            // the partial data is still flushed and the method returns normally rather than
            // throwing.
            while (!canceled && (bytes = is.read(buffer)) != -1) {
                bos.write(buffer, 0, bytes);
                allBytes += bytes;

                downloadInfo.downloadedLength = allBytes;

                if (!canceled && downloadListener != null) {
                    downloadListener.onProgress(downloadInfo);
                }
            }
            bos.flush();
            return allBytes;
        } finally {
            Utils.closeQuietly(bos);
            Utils.closeQuietly(is);
        }
    }

    /**
     * Callable from any thread and at any stage of run(): it aborts the call registered under this
     * id, sets status 4 and calls onCancel, which run() itself never calls.
     */
    void cancel() {
        synchronized (this) {
            canceled = true;
        }
        log("DownloadTask, cancel download, requestId="
                + downloadInfo.id + ", url=" + downloadInfo.url);
        if (retrofitDownloader != null) {
            retrofitDownloader.cancel(downloadInfo.id);
        }
        // cancelled
        downloadInfo.status = 4;
        if (downloadListener != null) {
            downloadListener.onCancel(downloadInfo);
        }
    }

    @Override
    public void run() {
        // A task cancelled before it starts exits here with no onStart, no report and no HTTP
        // call.
        if (canceled) {
            return;
        }

        downloadInfo.downloadRecord.startTime = System.currentTimeMillis();

        if (downloadListener != null) {
            downloadListener.onStart(downloadInfo);
        }
        log("DownloadTask, start download: " + downloadInfo);

        Request request = downloadInfo.request;
        Headers requestHeader = Headers.fromMap(request.getHeaders());

        // is break-point request?
        boolean enableBreakPoint = request.enableBreakPoint;
        File toFile = request.getFile();
        if (enableBreakPoint) {
            // 断点下载先写入临时文件，完成后再重命名为下载文件
            toFile = breakPointFileWorker.getTempFile(downloadInfo.file.getName());
            // This failure path returns before the try block, so it sets its own status, report
            // and onError instead of relying on the finally block.
            if (toFile == null) {
                // create file error
                log("DownloadTask, Create breakpoint file failed, code=-106");
                // error
                downloadInfo.status = 5;
                downloadInfo.error = new DownloadException(-106,
                        "Create breakpoint file failed.");
                reportResult("RetrofitDownloader", false);
                if (downloadListener != null) {
                    downloadListener.onError(downloadInfo);
                }
                return;
            }
            // The saved length picks the resume offset: a 1000-byte temp file gives "Range:
            // bytes=1000-", and a missing file gives "bytes=0-", asking for the whole body.
            long existedDataLength = 0L;
            if (toFile.exists()) {
                existedDataLength = toFile.length();
            }
            log("DownloadTask, enableBreakPoint == "
                    + "true, with savedBytes=" + existedDataLength);
            requestHeader.getHeaders().add(new Header(HEADER_RANGE,
                    "bytes=" + existedDataLength + "-"));
        }

        com.sankuai.meituan.retrofit2.Request finalRequest = new com.sankuai.meituan.retrofit2.Request.Builder()
                .headers(requestHeader.getHeaders())
                .url(request.getUrl())
                .streaming(true)
                .build();
        // running
        synchronized (this) {
            if (!canceled) {
                downloadInfo.status = 2;
            }
        }
        try {
            Response<ResponseBody> response =
                    retrofitDownloader.execute(downloadInfo.id, finalRequest);
            if (response != null) {
                responseCode = response.code();
            }
            log("DownloadTask, responseCode=" + responseCode);
            // A cancelled task takes this branch without setting an error. Status stays as cancel()
            // sets it, so the finally block neither reports nor calls onError.
            if (canceled || response == null || !response.isSuccessful()) {
                if (response != null && response.body() != null) {
                    Utils.closeQuietly(response.body().source());
                } else if (response != null && response.errorBody() != null) {
                    Utils.closeQuietly(response.errorBody().source());
                }
                // The body check comes first, so any response whose body() is null gets -102 even
                // when its code is not successful; -103 is only for a non-successful response that
                // still has a body. A cancelled task gets neither.
                if (!canceled && (response == null || response.body() == null)) {
                    // response body is null
                    downloadInfo.status = 5;
                    downloadInfo.error = new DownloadException(-102,
                            "Download response body is null.");
                } else if (!canceled && !response.isSuccessful()) {
                    // response error
                    downloadInfo.status = 5;
                    downloadInfo.error = new DownloadException(-103,
                            "Download response is not successful.");
                }
            } else {
                // Content length of this response only; for a 206 reply it covers the requested
                // range, not the whole file.
                downloadInfo.totalLength = response.body().contentLength();
                InputStream bodyInputStream = response.body().source();
                InputStream bufferedInputStream = new BufferedInputStream(bodyInputStream);
                // append is set only when a break-point request gets a 206 partial response: a
                // resumed download extends the temp file, while a full response overwrites it.
                long writedFileLength = writeToFile(toFile, bufferedInputStream,
                        enableBreakPoint && responseCode == 206);
                log("DownloadTask writeFileWithClose, writedFileLength:"
                        + writedFileLength + ", downloadInfo.totalLength:" + downloadInfo.totalLength);
                // writeToFile returns normally when cancelled, so this check keeps a partial file
                // from being marked complete, moved or reported.
                if (!canceled) {
                    // completed
                    downloadInfo.status = 3;

                    // 断点续传，下载完成后，将文件名重命名
                    if (enableBreakPoint && toFile.getPath().endsWith(".tmp")) {
                        Utils.copyFile(toFile, downloadInfo.file, logListener);
                    }

                    // downloadTime counts from startTime set in run(), while elapsedTime counts
                    // from the record's enqueuedTime, so it also covers any time before run()
                    // began.
                    if (downloadInfo.downloadRecord != null) {
                        downloadInfo.downloadRecord.downloadTime = System.currentTimeMillis() -
                                downloadInfo.downloadRecord.startTime;
                        downloadInfo.downloadRecord.elapsedTime = System.currentTimeMillis() -
                                downloadInfo.downloadRecord.enqueuedTime;
                    }

                    log("DownloadTask, download completed: " + downloadInfo);
                    reportResult("RetrofitDownloader", true);
                    if (downloadListener != null) {
                        downloadListener.onSuccess(downloadInfo);
                    }
                } else {
                    log("DownloadTask, download interrupted: " + downloadInfo);
                }
            }
        } catch (Throwable e) {
            // Any throwable, including one from the copy or the move, becomes status 5: -108 for
            // socket timeouts, -109 otherwise. When an aborted call throws after cancel(), the
            // cancelled status is kept and no failure is reported.
            if (canceled) {
                log("DownloadTask, download interrupted: " + downloadInfo);
            } else if (e instanceof SocketTimeoutException) {
                downloadInfo.status = 5;
                downloadInfo.error = new DownloadException(-108,
                        "Download timeout", e);
            } else {
                downloadInfo.status = 5;
                downloadInfo.error = new DownloadException(-109,
                        "Download exception", e);
            }
        } finally {
            // Always drops the id's call entry; RetrofitDownloaderImpl.execute() reuses an
            // existing entry, so a later run with the same request id gets a new call instead of
            // this one.
            retrofitDownloader.remove(downloadInfo.id);
            // Only status 5 is handled here: success was reported in the try block, and a
            // cancelled task left at status 4 reports nothing.
            if (downloadInfo.status == 5) {
                log("DownloadTask, download error, " + downloadInfo.toString());
                if (downloadInfo.downloadRecord != null) {
                    downloadInfo.downloadRecord.downloadTime = System.currentTimeMillis() -
                            downloadInfo.downloadRecord.startTime;
                    downloadInfo.downloadRecord.elapsedTime = System.currentTimeMillis() -
                            downloadInfo.downloadRecord.enqueuedTime;
                }
                reportResult("RetrofitDownloader", false);
                if (!canceled && downloadListener != null) {
                    downloadListener.onError(downloadInfo);
                }
            }
        }
    }
}
