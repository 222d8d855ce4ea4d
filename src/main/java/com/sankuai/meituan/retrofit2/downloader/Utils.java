/*
 * Shared helpers for the downloader: the metrics map sent to ReportListener, a lazily created
 * shared thread pool on which reports run, parent-directory creation, moving a finished temp file
 * to its destination, a freshly initialised DownloadInfo, and quiet closing of streams.
 */
package com.sankuai.meituan.retrofit2.downloader;

import android.text.TextUtils;
import android.util.Log;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.LogUtils;
import com.sankuai.meituan.retrofit2.downloader.exception.DownloadException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

class Utils {
    public static final String DOWNLOADER_TAG = "RetrofitDownloader";

    /**
     * Created once on first use by getExecutor; volatile so the double-checked locking there
     * publishes a fully built pool to other threads.
     */
    private static volatile ExecutorService executor;

    /**
     * A null DownloadInfo gives an empty map; otherwise downloadInfo.request must be non-null,
     * since its business field is read. url_host and url_path are omitted when the URL does not
     * parse, and download_time and elapsed_time when there is no record.
     */
    static Map<String, Object> buildReportMap(DownloadInfo downloadInfo) {
        Map<String, Object> reportMap = new HashMap<>();
        if (downloadInfo != null) {
            // 解析URL，提供host和path信息
            HttpUrl parsedUrl = HttpUrl.parse(downloadInfo.url);
            // 可能存在解析失败的情况，仍上报，只是不包含域名和路径信息
            if (parsedUrl != null) {
                reportMap.put("url_host", parsedUrl.host());
                reportMap.put("url_path", parsedUrl.encodedPath());
            }
            if (downloadInfo.downloadRecord != null) {
                reportMap.put("download_time", downloadInfo.downloadRecord.downloadTime);
                reportMap.put("elapsed_time", downloadInfo.downloadRecord.elapsedTime);
            }
            reportMap.put("status", downloadInfo.status);
            Request request = downloadInfo.request;
            if (!TextUtils.isEmpty(request.business)) {
                reportMap.put("business", request.business);
            }
            if (downloadInfo.error != null) {
                // error_code is the DownloadException's own code, or -1 for any other throwable.
                // The message comes from the cause: a DownloadException's wrapped cause, or any
                // other error itself. An UnknownHostException gives its short toString, anything
                // else its stack trace cut to 500 characters; e.g. -108 wrapping a
                // SocketTimeoutException reports -108 and that trace. With no cause, the error's
                // toString is kept untruncated.
                int code = -1;
                String message = downloadInfo.error.toString();
                // 来源于RetrofitDownloader的错误，使用自定义错误code和错误信息描述
                Throwable cause = downloadInfo.error;
                if (cause instanceof DownloadException) {
                    cause = cause.getCause();
                    code = ((DownloadException) downloadInfo.error).getCode();
                }
                if (cause != null) {
                    if (cause instanceof UnknownHostException) {
                        message = cause.toString();
                    } else {
                        message = Log.getStackTraceString(cause);
                    }
                    // 只保留前500个字符
                    if (message != null && message.length() > 500) {
                        message = message.substring(0, 500);
                    }
                }
                reportMap.put("error_code", code);
                reportMap.put("error_msg", message);
            } else {
                reportMap.put("error_code", 0);
            }
        }
        return reportMap;
    }

    static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (Utils.class) {
                if (executor == null) {
                    executor = Jarvis.newCachedThreadPool("retrofit-downloader");
                }
            }
        }
        return executor;
    }

    /**
     * The file must have a parent path, as getParentFile() is dereferenced; returns true if the
     * directory already exists, else the result of mkdirs().
     */
    public static boolean ensureParentDir(File file) {
        if (!file.getParentFile().exists()) {
            return file.getParentFile().mkdirs();
        }
        return true;
    }

    /**
     * A rename moves the file in one step; only when it fails are bytes copied, overwriting any
     * existing target, and the source then deleted. Any I/O failure propagates after all four
     * streams and channels are closed.
     */
    public static void copyFile(File from, File to, LogUtils.LogListener logListener) throws Exception {
        Objects.requireNonNull(from, "from==null");
        Objects.requireNonNull(to, "to==null");
        if (!from.renameTo(to)) {
            // create to parent dir if not exists
            Utils.ensureParentDir(to);
            if (logListener != null) {
                logListener.onLog("File.renameTo() false, start copy to:" + to.getPath());
            }
            FileChannel fromChannel = null;
            FileChannel toChannel = null;
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                fileInputStream = new FileInputStream(from);
                fileOutputStream = new FileOutputStream(to);
                fromChannel = fileInputStream.getChannel();
                toChannel = fileOutputStream.getChannel();
                if (logListener != null) {
                    logListener.onLog("copy file, size=" + fromChannel.size());
                }
                // Each pass reads up to 1024 bytes, flips the buffer so write() sends exactly what
                // was read, then clears it for the next read.
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                while (fromChannel.read(buffer) != -1) {
                    ((Buffer) buffer).flip();
                    toChannel.write(buffer);
                    ((Buffer) buffer).clear();
                }
                fileOutputStream.flush();
                if (logListener != null) {
                    logListener.onLog("copy file complete, from.length=" + from.length() + ", to.length=" + to.length());
                }
                try {
                    // The source is removed only after the copy and flush; a failed or throwing
                    // delete is ignored, leaving the source in place.
                    from.delete();
                } catch (Throwable e) {
                }
            }  finally {
                Utils.closeQuietly(fromChannel);
                Utils.closeQuietly(toChannel);
                Utils.closeQuietly(fileInputStream);
                Utils.closeQuietly(fileOutputStream);
            }
        }
    }

    /**
     * Sets the starting state DownloadTask builds on: status 0, nothing downloaded, and a new
     * record to hold the timing values.
     */
    public static DownloadInfo newDownloadInfo(
            Request request) {
        final DownloadInfo downloadInfo = new DownloadInfo(request);
        downloadInfo.downloadedLength = 0L;
        // init downloading status
        downloadInfo.status = 0;
        // init download record
        downloadInfo.downloadRecord = new DownloadInfo.DownloadRecord();
        return downloadInfo;
    }

    /**
     * Closes 'closeable', ignoring any exceptions. Does nothing
     * if 'closeable' is null.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
