/*
 * Runs one download task on a worker thread. run() builds a RequestMessage from the task and lets
 * the task's sign listener alter it. It then calls the tunnel client's download, repeating while
 * the resulting code is in the configured retry list and retries remain. A thrown exception or a
 * non-2xx status ends in handleError, which reports onFailure; a 2xx response goes to
 * handleResponse, which copies the body into a byte array or a temp file, chosen by its length
 * against the size limit, then reports onSuccess. After either report the task is passed to
 * client.enqueueDownload, and notifications fire only if setCallback was called before run.
 */
package com.sankuai.statictunnel.download;

import com.sankuai.statictunnel.LogAndMonitor.STLog;
import com.sankuai.statictunnel.Tunnel.TunnelClient;
import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.common.ConstantCode;
import com.sankuai.statictunnel.common.Header;
import com.sankuai.statictunnel.common.RequestMessage;
import com.sankuai.statictunnel.common.SignListener;
import com.sankuai.statictunnel.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载任务核心
 */
public class DownloadManagerCore implements Runnable {

    private final String tag = "DownloadManagerCore";
    /**
     * The task's hash code, used only to tag log lines.
     */
    private final int taskId;
    private final DownloadTask task;
    /**
     * Size in bytes of the read buffer, and also the minimum number of new bytes between progress
     * callbacks; for example progressCacheSizeKb 8 gives 8192.
     */
    private final int bufferSize;
    /**
     * Responses whose length is below this many bytes are kept in memory, and all others are
     * written to a temp file.
     */
    private final int memoryLimit;
    private final TunnelClient client;
    private final File tempDir;
    private final TunnelConfig config;
    /**
     * Receives start, progress, success and failure events; every notification is skipped while
     * this is null.
     */
    private Callback callback;

    public DownloadManagerCore(TunnelClient client, DownloadTask task, TunnelConfig config, File tempDir) {
        this.client = client;
        this.task = task;
        this.config = config;
        this.tempDir = tempDir;
        bufferSize = 1024 * config.progressCacheSizeKb;
        memoryLimit = 1024 * config.sizeLimitKb;
        taskId = task.hashCode();
    }

    /**
     * 构建下载请求
     * 1. 设置url
     * 2. 设置响应文件路径
     * 3. 设置请求方法
     * 4. 设置请求头
     */
    private RequestMessage buildRequest(DownloadTask task) {
        // Every header of the task is copied into a plain map for the request, and the task's path
        // is passed along as the write path.
        final String url = task.getUrl();
        final String writePath = task.path;
        final String method = task.getMethod();
        final Map<String, String> headerMap = new HashMap<>();
        Header headers = task.getHeaders();
        headers.travel(new Header.Traveler() {
            @Override
            public void visit(String key, String value) {
                headerMap.put(key, value);
            }
        });

        final RequestMessage request = new RequestMessage(url, writePath, method, headerMap);
        return request;
    }

    /**
     * 处理请求异常
     */
    private void handleError(Exception exception, DownloadTask task, int code, byte[] responseBody) {
        // Zero means the caller had no code, so one is derived from the exception; run passes the
        // HTTP status, and handleException passes zero or a fixed code.
        if (code == 0) {
            code = ConstantCode.getErrorCode(exception);
        }

        STLog.logException("exception message:" + exception.getMessage(), exception);
        TaskResult result = buildResult(exception, code, responseBody);
        if (callback != null) {
            callback.onFailure(task, result);
        }

        // The task is handed back to the client after a failure, just as notifySuccess does after
        // a success.
        client.enqueueDownload(task);
    }

    /**
     * 创建一个临时存储数据的文件
     */
    private File createTempFile(DownloadTask task) throws IOException {
        // The name joins the current time and the task hash; a leftover file with the same name is
        // deleted first, and the delete result is only logged.
        File tempFile = new File(tempDir, generateTempFileName(task.hashCode()));
        if (tempFile.exists()) {
            boolean deleted = tempFile.delete();
            STLog.logWarn("task:" + taskId + "delete temp file" + deleted + ", create temp file");
        }

        // The boolean from createNewFile is not used; an IOException propagates to handleResponse,
        // which reports it as a failure.
        tempFile.createNewFile();
        return tempFile;
    }

    /**
     * 生成临时文件名称
     */
    private String generateTempFileName(int taskId) {
        // For time t and hash 42 this gives "t_42"; the Java platform always supports UTF-8, so
        // the fallback name is not expected to be returned.
        String uniqueName = System.currentTimeMillis() + "_" + taskId;
        try {
            uniqueName = URLEncoder.encode(uniqueName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "temp.error";
        }

        return uniqueName;
    }

    /**
     * 读取网络请求响应并写入到输出流中
     * 如果网络请求中没有返回文件大小，则直接循环读取流中的数据，写入到输出流中
     * 如果网络请求中有返回文件大小，则在读取过程中回调下载进度
     *
     * @return 成功 - true
     */
    private boolean copyResponseToStream(DownloadResponse response, OutputStream outputStream, DownloadTask task) {
        long contentLength = response.getContentLength();

        InputStream inputStream = null;

        byte[] tempBuf = new byte[bufferSize];

        STLog.logWarn("task:" + task.hashCode() + " begin to read network io.");
        try {
            inputStream = response.getStream();

            int totalSaved = 0;
            int readBytes = 0;
            int remainded = 0;
            // A length of zero or below counts as unknown, so no progress is reported and the data
            // is simply copied until end of stream.
            if (contentLength > 0) {
                do {
                    if ((readBytes = inputStream.read(tempBuf)) == -1) /*是否读到文件末尾*/
                        break;
                    totalSaved += readBytes;
                    outputStream.write(tempBuf, 0, readBytes);

                    // remainded 记录上次回调进度时已写入的字节数
                    if (totalSaved - remainded >= bufferSize || totalSaved == contentLength) {
                        // With bufferSize 1024 and contentLength 2500, reads of 1024, 1024 and 452
                        // notify at 1024, 2048 and 2500; shorter reads accumulate until at least
                        // 1024 new bytes exist or the full length is reached.
                        notifyProgress(task, contentLength, totalSaved);
                        remainded = totalSaved;
                    }
                } while (true);
            } else {
                while ((readBytes = inputStream.read(tempBuf)) != -1) /*是否读到文件末尾*/ {
                    outputStream.write(tempBuf, 0, readBytes);
                }
            }

            outputStream.flush();
            STLog.logWarn("task:" + task.hashCode() + " finished network io.");
        } catch (Exception e) {
            // Read and write failures are reported here, so callers only return on false and do
            // not report a second time.
            handleException(e, task, 0);
            return false;
        } finally {
            // Both streams are closed whatever the outcome, so callers must not use the output
            // stream after passing it in.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    STLog.logException("fileOutputStreamFlush:", e2);
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e2) {
                    STLog.logException("fileOutputStreamClose:", e2);
                }
            }
        }

        return true;
    }

    private void notifyProgress(DownloadTask task, long totalSize, long totalSaved) {
        if (callback != null) {
            callback.onProgress(task, totalSize, totalSaved);
        }
    }

    private void notifySuccess(DownloadTask task, TempDownloadData downloadData) {
        if (callback != null) {
            callback.onSuccess(task, downloadData);
        }
        client.enqueueDownload(task);
    }

    /**
     * 处理http 请求响应结果
     */
    private void handleResponse(DownloadResponse response) {
        // 1. 构建临时下载数据
        TempDownloadData downloadData = new TempDownloadData();
        downloadData.setHeaders(response.getHeaders());
        downloadData.setCacheable(response.isCacheable());

        // 未返回Content-Length时按默认大小处理
        long contentLength = response.getContentLength();
        // A negative length is replaced by 35000 bytes. This value only decides memory versus file
        // and the initial buffer size, because the copy still reads to end of stream.
        if (contentLength < 0) {
            contentLength = 35000L;
        }

        // 2. 根据返回数据大小确定返回形式，是bytes还是file
        if (contentLength < memoryLimit) {
            // 如果获取下载数据容量没有超过限制则讲数据写在内存中
            STLog.logFormatted(tag, "task:" + taskId + ";response to bytes data, size:" + contentLength);
            // The length is below memoryLimit, an int, so the cast keeps its value; a length of 0
            // just starts with an empty growable buffer.
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream((int) contentLength);
            if (copyResponseToStream(response, bytesOut, task)) {
                downloadData.setBytes(bytesOut.toByteArray());
            } else {
                // The failure has already been reported inside copyResponseToStream.
                return;
            }
        } else {
            // 获取下载数据容量超过限制，则将数据写在文件中
            STLog.logFormatted(tag, "task:" + taskId + ";response to temp file, size:" + contentLength);
            File tempFile = null;
            FileOutputStream fileOutputStream = null;

            try {
                tempFile = createTempFile(task);
                fileOutputStream = new FileOutputStream(tempFile);
            } catch (Exception e) {
                // A failure to create or open the temp file is reported with the fixed code -5103
                // rather than a code derived from the exception.
                handleException(e, task, -5103);
                return;
            }

            if (copyResponseToStream(response, fileOutputStream, task)) {
                downloadData.setFile(tempFile);
            } else {
                return;
            }
        }

        // 3. 回调返回数据
        notifySuccess(task, downloadData);
    }

    /**
     * Failure results are marked not cancelled, and success keeps the builder default of false.
     */
    public TaskResult buildResult(Exception exception, int code, byte[] responseBody) {
        TaskResult result = new TaskResult.Builder()
                .setCancelled(false)
                .setException(exception)
                .setBody(responseBody)
                .setCode(code)
                .build();

        return result;
    }

    @Override
    public void run() {
        // onStart2 fires before the request is built or sent.
        if (callback != null) {
            callback.onStart2(task);
        }

        // 1. 构建请求并且签名
        final RequestMessage request = buildRequest(task);
        // The signer sees the request once, before the first attempt, so every retry sends the
        // same signed request.
        if (task.signListener != null) {
            task.signListener.onSign(request);
        }

        // 2. 执行请求并且捕捉异常，处理重试
        Exception requestException = null;
        DownloadResponse response = null;
        // The loop makes at most retryCount + 1 attempts: with 2 it makes up to 3, and each
        // further attempt also needs the last code to be in the retry list.
        int retryCount = config.getRetryCount();
        int retryCode;
        do {
            // On a retry the previous response's stream is closed before the response is replaced.
            if (response != null && response.getStream() != null) {
                try {
                    response.getStream().close();
                } catch (IOException e) {
                    STLog.logException("responseStreamClose:", e);
                }
            }
            response = null;
            try {
                response = client.download(task, request);
                retryCode = response.getCode();
                // Cleared so that a later successful attempt is not reported as an earlier
                // attempt's exception.
                requestException = null;
            } catch (Exception e) {
                requestException = e;
                retryCode = ConstantCode.getErrorCode(requestException);
                STLog.logWarn("downloadTask:" + taskId + ";download retry:" + retryCount + ";retryCode:" + retryCode);
            }
        } while (--retryCount >= 0 && shouldRetry(retryCode));

        // 3. 网络请求失败
        if (requestException != null) {
            // The last attempt threw, so there is no response and the failure carries no body.
            handleException(requestException, task, 0);
            return;
        }

        // 4. http返回失败
        if (response.getCode() / 100 != 2) {
            // Any status outside 200–299 is a failure; the error body is read with the reported
            // length as a hint and sent with the status as the code.
            long length = response.getContentLength();
            handleError(new IllegalStateException("http code:" + response.getCode()), task, response.getCode(),
                    Utils.readStreamToBytes(response.getStream(), (int) length));
            return;
        }

        // 5. 处理返回数据
        handleResponse(response);
    }

    /**
     * Covers failures that carry no response body.
     */
    private void handleException(Exception e, DownloadTask task, int errorCode) {
        handleError(e, task, errorCode, null);
    }

    /**
     * 判断是否重试请求
     */
    private boolean shouldRetry(int errorCode) {
        // The code is looked up by its decimal text; for example 503 is checked as "503".
        return config.getRetryCodeList().contains(String.valueOf(errorCode));
    }

    public DownloadTask getTask() {
        return task;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Events are delivered on the thread running run(), and onProgress comes only for responses
     * whose length is known.
     */
    public interface Callback {
        void onStart2(DownloadTask task);

        void onProgress(DownloadTask task, long contentLength, long bytesWritten);

        void onSuccess(DownloadTask task, TempDownloadData downloadData);

        void onFailure(DownloadTask task, TaskResult result);
    }
}
