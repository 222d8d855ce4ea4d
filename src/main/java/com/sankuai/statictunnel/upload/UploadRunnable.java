/*
 * Carries out one upload for an UploadTask on a pool thread. run builds the request message once
 * and lets the task's SignListener sign it. It then calls client.upload with a freshly built
 * progress-reporting body for each attempt, retrying while the status, or the code derived from an
 * exception, is in the configured retry list. The last attempt decides the outcome: an exception
 * or non-2xx status goes to Callback.onFailure, and a 2xx status goes to onSuccess with the body,
 * headers and final URL.
 */
package com.sankuai.statictunnel.upload;

import com.sankuai.statictunnel.LogAndMonitor.STLog;
import com.sankuai.statictunnel.Tunnel.TunnelClient;
import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.common.ConstantCode;
import com.sankuai.statictunnel.common.Header;
import com.sankuai.statictunnel.common.RequestMessage;
import com.sankuai.statictunnel.download.TaskResult;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadRunnable implements Runnable {
    private final UploadTask task;

    private final TunnelClient client;
    private final TunnelConfig config;
    private Callback callback;

    private final String tag = "UploadRunnable";

    public UploadRunnable(TunnelClient client, UploadTask task, TunnelConfig config) {
        this.client = client;
        this.task = task;
        this.config = config;
    }

    /**
     * POST wraps the file in a multipart form part, while any other method sends the raw file as
     * the body. Either way, body progress is forwarded to callback for this task.
     */
    private RequestBody buildRequestBody(final UploadTask task) {
        RequestBody rb;
        if ("POST".equalsIgnoreCase(task.getMethod())) {
            rb = MultiPartProgressBody.buildMultipartBody(task.getFilePath(), this.task.getContentType(), config,
                    new ProgressRequestBody.Listener() {
                        @Override
                        public void onProgressUpdate(long total, long current) {
                            if (callback != null) {
                                callback.onProgress(task, total, current);
                            }
                        }
                    });
        } else {
            rb = new ProgressRequestBody(task.getFilePath(), task.getContentType(), config,
                    new ProgressRequestBody.Listener() {
                        @Override
                        public void onProgressUpdate(long total, long current) {
                            if (callback != null) {
                                callback.onProgress(task, total, current);
                            }
                        }
                    });
        }
        return rb;
    }

    /**
     * Headers are flattened into a HashMap, so a name visited more than once keeps only its last
     * value.
     */
    private RequestMessage buildRequestMessage(final UploadTask task) {
        String url = task.getUrl();
        String contentType = task.getContentType();
        String method = task.getMethod();
        Map<String, String> headers = new HashMap<String, String>();
        task.getHeaders().travel(new Header.Traveler() {
            @Override
            public void visit(String name, String value) {
                headers.put(name, value);
            }
        });

        return new RequestMessage(url, contentType, method, headers);
    }

    private void notifyFailure(final Exception exception, UploadTask task, int code, byte[] body) {
        // A code of 0 means the caller has none, so one is derived from the exception.
        code = code == 0 ? ConstantCode.getErrorCode(exception) : code;
        TaskResult taskResult = buildErrorResult(exception, code,
                "exception message:" + exception.getMessage(), body);
        if (callback != null) {
            callback.onFailure(task, taskResult);
        }
    }

    public TaskResult buildErrorResult(Exception e, int code, String log, byte[] body) {
        TaskResult result = new TaskResult
                .Builder()
                .setBody(body)
                .setCancelled(false)
                .setException(e)
                .setCode(code)
                .build();

        STLog.logException(log, e);
        return result;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onStart(task);
        }
        //根据个性化配置信息，构造HTTP请求内容。
        RequestMessage requestMessage = buildRequestMessage(task);
        // Signing happens once before the loop, so every retry reuses the same signed message.
        if (task.signListener != null) {
            task.signListener.onSign(requestMessage);
        }
        //获取重试次数。
        int maxRetry = config.getRetryCount();
        int retryCode;
        Response res = null;
        Exception e = null;

        do {
            try {
                //只保留最后一次尝试的异常。
                e = null;
                //每次尝试都重新构造RequestBody。
                if (res != null) {
                    // The previous attempt's response is closed before retrying, so its connection
                    // is released.
                    res.close();
                    res = null;
                }
                res = client.upload(requestMessage, buildRequestBody(task), task);

                //检查任务是否已经被取消。
                if (res == null && task.isCanceled()) {
                    notifyFailure(new IOException("Canceled"), task, -5001, null);
                    return;
                }
                retryCode = res.code();
                STLog.logWarn("Runnable:" + hashCode() + ", client:" + client.hashCode());
            } catch (Exception e1) {
                e = e1;
                // The exception is mapped to a code so it can be matched against the same retry
                // list as HTTP statuses.
                retryCode = ConstantCode.getErrorCode(e);
                STLog.logWarn("uploadTask:" + task.hashCode() + ";download retry:" + maxRetry + ";retryCode:" + retryCode);
            }
        } while (--maxRetry >= 0 && shouldRetry(retryCode));

        byte[] body = null;
        try {
            // The body is read fully into memory for both failure and success results; a read
            // error leaves it null.
            if (res != null && res.body() != null) {
                body = res.body().bytes();
                STLog.logWarn("static tunnel response:" + new String(body));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        //有异常，上传失败。
        if (e != null) {
            notifyFailure(e, task, 0, null);
            return;
        }

        //http2xx表示成功，其它为异常。
        if (res.code() / 100 != 2) {
            notifyFailure(new IllegalStateException("http code:" + res.code()), task, res.code(), body);
            return;
        }

        //只有请求成功，才会回调到success。
        if (callback != null) {

            // A success result always carries code 200, whatever 2xx status the server sent.
            TaskResult.Builder resultBuilder = new TaskResult.Builder().setBody(body).setCancelled(false)
                    .setCode(200);
            Header responseHeader = new Header();
            //记录返回的header信息。
            Collection<String> names = res.headers().names();
            // Every header name that has values is copied with all of its values, so repeated
            // headers are kept.
            for (String name : names) {
                List<String> values = res.headers(name);
                if (values.size() > 0) {
                    responseHeader.addAll(name, values);
                    resultBuilder.setHeaders(responseHeader);
                }
            }

            TaskResult result = resultBuilder.build();
            //记录请求的真实URL。
            String realUrl = res.request().url().toString();
            result.extra = realUrl;
            callback.onSuccess(task, result);
        }
    }

    private boolean shouldRetry(int retryCode) {
        // Codes are compared as strings against the configured list.
        return config.getRetryCodeList().contains(String.valueOf(retryCode));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 事件触发的回调
     */
    public interface Callback {

        /**
         * 上传成功回调
         *
         * @param task       任务
         * @param taskResult 任务执行结果
         */
        void onSuccess(UploadTask task, TaskResult taskResult);

        /**
         * 上传失败回调
         *
         * @param task       任务
         * @param taskResult 任务执行结果
         */
        void onFailure(UploadTask task, TaskResult taskResult);

        /**
         * 开始上传回调
         *
         * @param task 任务
         */
        void onStart(UploadTask task);


        void onProgress(UploadTask task, long total, long current);
    }
}
