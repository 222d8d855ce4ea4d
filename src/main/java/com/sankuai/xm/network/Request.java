package com.sankuai.xm.network;

import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracing;
import com.sankuai.xm.network.httpurlconnection.HttpCallback;
import com.sankuai.xm.network.httpurlconnection.merge.MergePolicy;
import com.sankuai.xm.network.httpurlconnection.retry.NoRetryStrategy;
import com.sankuai.xm.network.httpurlconnection.retry.RetryStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A request of the SDK's HTTP scheduler: where it goes, its headers and body, and how the
 * scheduler queues it (priority, delay, merging with requests of the same merge key, retries).
 * Its outcome goes to its callback once: a response, or a failure as a response with an error.
 */
public abstract class Request {
    private String url;
    private String method = "POST";
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, Object> paramMap = new HashMap<>();
    private int priority;
    private int priorityMode;
    private long delayTime;
    private long startTime;
    private long waitTime;
    private volatile boolean executing;
    private boolean asynchronous;
    private int connectTimeout;
    private int readTimeout;
    private int cancelCode;
    private RetryStrategy retry = new NoRetryStrategy();
    private HttpCallback httpCallback;
    private MergePolicy mergePolicy;
    private final List<Request> mergeRequests = new ArrayList<>();
    private final TraceInfo traceInfo = Tracing.getTraceInfo();
    private final String traceId = UUID.randomUUID().toString();

    /** A failure before or instead of a response: its code and message. */
    public static class Error {
        private final int code;
        private final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /** The request body; none by default. */
    public String getBody() {
        return null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void removeHeader(String key) {
        headers.remove(key);
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void putParam(String key, Object value) {
        paramMap.put(key, value);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPriorityMode(int priorityMode) {
        this.priorityMode = priorityMode;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    public boolean isExecuting() {
        return executing;
    }

    public void setExecuting(boolean executing) {
        this.executing = executing;
    }

    public boolean isAsynchronous() {
        return asynchronous;
    }

    public void setAsynchronous(boolean asynchronous) {
        this.asynchronous = asynchronous;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /** Non-zero once the request is cancelled with that code. */
    public int getCancelCode() {
        return cancelCode;
    }

    public void cancel(int code) {
        this.cancelCode = code;
    }

    public RetryStrategy getRetry() {
        return retry;
    }

    public void setRetry(RetryStrategy retry) {
        this.retry = retry == null ? new NoRetryStrategy() : retry;
    }

    public HttpCallback getCallback() {
        return httpCallback;
    }

    public void setHttpCallback(HttpCallback callback) {
        this.httpCallback = callback;
    }

    public void setMergePolicy(MergePolicy mergePolicy) {
        this.mergePolicy = mergePolicy;
    }

    public boolean isMergeRequest() {
        return mergePolicy != null;
    }

    /** The key that requests of one kind share: its url. */
    public String getRequestKey() {
        return url;
    }

    public String getMergeKey() {
        return mergePolicy == null ? null : mergePolicy.getKey();
    }

    public long getMergeDelay() {
        return mergePolicy == null ? 0 : mergePolicy.getMergeWindow();
    }

    /** Folds a later request of the same merge key into this one; it is answered with this one. */
    public void addMergeRequest(Request request) {
        mergePolicy.merge(request, this);
        synchronized (mergeRequests) {
            mergeRequests.add(request);
        }
    }

    public TraceInfo getTraceInfo() {
        return traceInfo;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    /** The server answered: the callback (and those of merged requests) get the response. */
    public void onResponse(Response response) {
        if (httpCallback != null) {
            httpCallback.onResponse(response);
        }
        for (Request merged : takeMergeRequests()) {
            merged.onResponse(response);
        }
    }

    /** The request failed after its retries with code (an HTTP status, or a negative network error). */
    public void onFailure(int code, String message, int statusCode, int requestType) {
        onResponse(new Response(statusCode, null, null, requestType, code, message));
    }

    public void onError(Error error) {
        onFailure(error.getCode(), error.getMessage(), error.getCode(), -1);
    }

    public void onCancel(int code, String message) {
        onFailure(code, message, code, -1);
    }

    private List<Request> takeMergeRequests() {
        synchronized (mergeRequests) {
            List<Request> copy = new ArrayList<>(mergeRequests);
            mergeRequests.clear();
            return copy;
        }
    }

    @Override
    public String toString() {
        return getTag() + "{url=" + url + ", priority=" + priority + ", delay=" + delayTime + "}";
    }
}
