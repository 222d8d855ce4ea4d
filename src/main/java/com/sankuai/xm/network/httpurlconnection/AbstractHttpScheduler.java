/*
 * Schedules HTTP requests onto a plain network client or an optional shark client, either on the
 * caller's thread or through delayed thread-pool tasks. execute checks the URL and records the
 * request in the static requestInfoMap, or attaches it to a waiting request with the same merge
 * key. doExecute then runs an HttpRunnable inline or schedules an AsyncExecuteRunnable, which
 * takes the highest-priority ready request that is not executing. HttpRunnable checks network,
 * cancellation and a per-second rate limit, sends once, then reports the outcome or reschedules
 * itself for a retry. requestLock guards every compound read-modify step on the shared map, and
 * the plain client exists only after a non-null context reaches initHttpClient.
 */
package com.sankuai.xm.network.httpurlconnection;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.nvnetwork.NVGlobal;
import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracing;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.net.HttpTimeSelector;
import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.monitor.cat.CATConst;
import com.sankuai.xm.monitor.statistics.TrafficStatisticsContext;
import com.sankuai.xm.network.NetLogUtil;
import com.sankuai.xm.network.Request;
import com.sankuai.xm.network.Response;
import com.sankuai.xm.network.SDKNetClientFactory;
import com.sankuai.xm.network.Scheduler;
import com.sankuai.xm.network.analyse.HttpInfo;
import com.sankuai.xm.network.net.NetCall;
import com.sankuai.xm.network.net.NetClient;
import com.sankuai.xm.network.net.NetClientFactory;
import com.sankuai.xm.network.net.NetRequest;
import com.sankuai.xm.network.net.NetResponse;
import com.sankuai.xm.network.net.config.Config;
import com.sankuai.xm.network.net.config.ConfigChooseManager;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * All state for queued, merged, cancelled and retried requests lives in one static map, so every
 * scheduler instance in the process shares it.
 */
public abstract class AbstractHttpScheduler implements Scheduler {

    /**
     * 缓存排队中和请求中的Request及其状态，用于取消、请求合并和异步调度。
     */
    private static ConcurrentHashMap<Request, RequestItemInfo> requestInfoMap = new ConcurrentHashMap<>();
    /**
     * Static like the map it guards, so locking one instance's methods also excludes every other
     * instance.
     */
    private static final Object requestLock = new Object();
    private NetClientFactory clientFactory; // http client构造
    /**
     * Created once in initHttpClient; stays null while no context has been supplied.
     */
    private NetClient netClient;
    /**
     * Written by the background task in checkAndInitShark and read by request threads, so it can
     * change between getRequestType and chooseCall.
     */
    private NetClient sharkClient;
    private boolean useShark;
    /**
     * Only isSharkEnabled reads this; it does not reflect useShark or whether a shark client
     * exists.
     */
    private int sharkMode;
    private boolean isMock;
    private Context context = null;
    /**
     * Per instance, while the request map is static, so each scheduler counts its own sends per
     * window.
     */
    private RequestSpeedLimit speedLimit = new RequestSpeedLimit();

    /**
     * Remembered so that a shark client created later receives interceptors registered before it
     * existed.
     */
    private Set<BizInterceptor> bizInterceptors = new HashSet<>();
    /**
     * Volatile so the unlocked first check in initHttpClient sees a write made under the lock by
     * another thread.
     */
    private volatile boolean initialized = false;

    /**
     * Uses the environment context; if that is null the scheduler stays uninitialized until init
     * is called with a usable context.
     */
    protected AbstractHttpScheduler() {
        initHttpClient(EnvContext.getInstance().getContext());
    }

    /**
     * Has no effect once a previous call or the constructor has initialized the client.
     */
    public void init(Context content) {
        NetLogUtil.logInfo("AbstractHttpScheduler::init " + content);
        initHttpClient(content);
    }

    /**
     * Double-checked locking makes initialization happen once; a null context returns before the
     * flag is set, so a later call can still initialize.
     */
    private void initHttpClient(Context content) {
        if (initialized) {
            return;
        }
        synchronized (this) {
            if (initialized) {
                return;
            }

            if (content == null) {
                NetLogUtil.logWarn("AbstractHttpScheduler::initHttpClient content is null.");
                return;
            }

            initialized = true;
            context = content;
            if (null == clientFactory) {
                clientFactory = new SDKNetClientFactory();
            }

            // 初始化HTTP
            netClient = clientFactory.createClient(1);
            Config.Builder builder = new Config.Builder();
            netClient.init(content, builder.build());
            // The traffic interceptor is added here, before any business interceptor, because
            // those are only added later through registerBizInterceptor.
            netClient.addInterceptor(new TrafficInterceptor());
        }
    }

    /**
     * Adds the interceptor to whichever clients exist now and keeps it for a shark client created
     * later; a null interceptor is ignored.
     */
    public void registerBizInterceptor(BizInterceptor interceptor) {
        NetLogUtil.logInfo("AbstractHttpScheduler::registerBizInterceptor," + interceptor);
        if (interceptor == null) {
            return;
        }
        if (netClient != null) {
            netClient.addInterceptor(interceptor);
        }
        if (sharkClient != null) {
            sharkClient.addInterceptor(interceptor);
        }
        bizInterceptors.add(interceptor);
    }

    /**
     * Returns a snapshot, so callers cannot change the registered set through it.
     */
    public Set<BizInterceptor> getBizInterceptors() {
        Set<BizInterceptor> copy = new HashSet<BizInterceptor>();
        copy.addAll(bizInterceptors);
        return copy;
    }

    /**
     * 开启/关闭Shark
     *
     * @param sharkEnabled true，表示开启Shark，false表示关闭
     * @param sharkMode    Shark的开启模式
     */
    public void configShark(boolean sharkEnabled, int sharkMode, boolean isMock) {
        NetLogUtil.logInfo("AbstractHttpScheduler::configShark useShark=" + sharkEnabled
                + " " + sharkMode + " NVGlobal is init " + NVGlobal.isInit() + " isMock " + isMock);

        // The global manager's flag is set first, because the background task reads it next and
        // decides whether the shark client should exist.
        ConfigChooseManager.getInstance().setUseShark(sharkEnabled);
        this.sharkMode = sharkMode;
        this.useShark = sharkEnabled;
        this.isMock = isMock;
        checkAndInitShark();
    }

    /**
     * A positive mode counts as enabled; zero or negative does not.
     */
    public boolean isSharkEnabled() {
        return sharkMode > 0;
    }

    /**
     * Runs on the thread pool: reloads local configuration, then creates the shark client only
     * when a context is set, shark use was requested, the global layer is initialized and the
     * configuration enables it. Otherwise it drops the client so chooseCall falls back to the
     * plain client.
     */
    public void checkAndInitShark() {
        ThreadPoolScheduler.getInstance().execute(32, Tracing.wrapRunnable(new Runnable() {
            @Override
            public void run() {
                NetLogUtil.logInfo("AbstractHttpScheduler::checkAndInitShark");
                ConfigChooseManager.getInstance().loadFromLocal();
                if (context != null && useShark && NVGlobal.isInit() &&
                       ConfigChooseManager.getInstance().isSharkEnabled()) {
                    // An existing shark client is kept rather than rebuilt, so its interceptors
                    // and background mode survive repeated calls.
                    if (sharkClient == null) {
                        initSharkClient();
                    }
                } else {
                    sharkClient = null;
                }
            }
        }));
    }

    /**
     * Builds the shark client with the traffic interceptor and then replays every stored business
     * interceptor, since registration only reached clients that existed at that time.
     */
    private void initSharkClient() {
        if (null == clientFactory) {
            clientFactory = new SDKNetClientFactory();
        }

        sharkClient = clientFactory.createClient(2);
        Config.Builder builder = new Config.Builder();
        sharkClient.init(context, builder.build());
        sharkClient.addInterceptor(new TrafficInterceptor());

        if (!bizInterceptors.isEmpty()) {
            for (BizInterceptor interceptor : bizInterceptors) {
                sharkClient.addInterceptor(interceptor);
            }
        }
    }

    /**
     * Runs on the thread pool and affects only the shark client; with no shark client the call has
     * no effect.
     */
    public void setBackgroundMode(final boolean isBackground) {
        ThreadPoolScheduler.getInstance().execute(32, Tracing.wrapRunnable(new Runnable() {
            @Override
            public void run() {
                NetLogUtil.logInfo("AbstractHttpScheduler::setBackgroundMode " + isBackground);
                if (sharkClient != null) {
                    sharkClient.setBackgroundMode(isBackground);
                }
            }
        }));
    }

    /**
     * Prefers the shark client when configuration selects it for this URL; if that client returns
     * no call, the plain client is used. Returns null when neither client is available.
     */
    private NetCall chooseCall(NetRequest request) {
        if (sharkClient != null && ConfigChooseManager.getInstance().isUseSharkClient(request.getUrl())) {
            NetCall netCall = sharkClient.newCall(request);
            if (netCall != null) {
                return netCall;
            }
        }

        if (netClient != null) {
            return netClient.newCall(request);
        }

        return null;
    }

    /**
     * Uses the same shark condition as chooseCall so the reported type follows the client
     * selection. With only the plain client, an https URL gives 8 and an http URL keeps 0; with no
     * client at all it gives -1.
     */
    private int getRequestType(NetRequest request) {
        int requestType = 0;
        if (sharkClient != null && ConfigChooseManager.getInstance().isUseSharkClient(request.getUrl())) {
            requestType = sharkClient.isLongConnection() ? 3 : 2;
        } else if (netClient != null) {
            if (!TextUtils.isEmpty(request.getUrl())
                    && request.getUrl().startsWith("https://")) {
                requestType = 8;
            } else if (!TextUtils.isEmpty(request.getUrl())
                    && request.getUrl().startsWith("http://")) {
                // http请求保持默认类型
            }
        } else {
            requestType = -1;
        }

        return requestType;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Leaves requests unchanged and, after each response, records request and response header and
     * body sizes for traffic statistics.
     */
    public static class TrafficInterceptor implements NetClient.NetInterceptor {
        @Override
        public NetRequest interceptRequest(NetRequest request) {
            return request;
        }

        @Override
        public NetResponse interceptResponse(NetRequest request, NetResponse response) {
            if (request == null || response == null) {
                NetLogUtil.logInfo("TrafficInterceptor::processResponse request == null || response == null");
                return response;
            }
            TrafficStatisticsContext.TrafficStatistics trafficStatistics = TrafficStatisticsContext.TrafficStatistics.obtain();
            try {
                // A URL that cannot be parsed is only logged; no statistics are committed and the
                // response is still passed on unchanged.
                trafficStatistics.setUrl(new URL(request.getUrl()))
                        .setType(103)
                        .setRequestSize(countHeaderBytes(request.getHeaders()))
                        .setRequestSize(request.getBody() != null ? request.getBody().getBytes().length : 0L)
                        .setResponseSize(countHeaderBytes(response.getHeaders()))
                        .setResponseSize(response.getBody() != null ? response.getBody().getBytes().length : 0L)
                        .commit();
            } catch (MalformedURLException e) {
                NetLogUtil.logError(null, "AbstractHttpScheduler TrafficInterceptor::processResponse, e = " + e.getMessage());
            }

            return response;
        }

        private long countHeaderBytes(Map<String, String> headers) {
            if (headers == null) {
                return 0;
            }
            int total = 0;
            for (Map.Entry<String, String> entrySet : headers.entrySet()) {
                total += !TextUtils.isEmpty(entrySet.getKey()) ? entrySet.getKey().getBytes().length : 0;
                total += !TextUtils.isEmpty(entrySet.getValue()) ? entrySet.getValue().getBytes().length : 0;
            }
            return total;
        }
    }

    @Override
    public void send(Request request) {
        // Synchronous send: the queue delay is cleared so nothing waits before the request runs on
        // the calling thread.
        request.setDelayTime(0);
        execute(request, false);
    }

    @Override
    public void sendAsync(Request request) {
        // Uses the request's own priority, so sendAsync and sendWithPriority take the same path.
        sendWithPriority(request, request.getPriority());
    }

    @Override
    public void sendWithPriority(Request request, int priory) {
        request.setPriority(priory);
        request.setPriorityMode(1); //强制按设置优先级处理
        execute(request, true);
    }

    /**
     * The delay is set before sendAsync, and sendWithPriority does not touch it, so the value
     * reaches doExecute.
     */
    public void sendJsonRequest(HttpJsonRequest hur, long delay) {
        hur.setDelayTime(delay);
        sendAsync(hur);
    }

    public void sendWithDelay(Request request, long delayTime) {
        // Priority mode 0 is set here instead of the 1 used by sendWithPriority; the queue order
        // in AsyncExecuteRunnable uses only getPriority.
        request.setPriorityMode(0);
        request.setDelayTime(delayTime);
        execute(request, true);
    }

    /**
     * Per-request flags kept as map values; volatile because scheduling threads and request
     * threads read them.
     */
    public static class RequestItemInfo {
        // 为true时表示 该Request需要被丢弃.
        private volatile boolean cancelled = false;

        // 表示合并请求是否还在等待发起网络请求，等待期间可与相同合并key的后续请求合并；
        // 发起网络请求时置为false
        private volatile boolean waiting = false;

        RequestItemInfo() {
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void setWaiting(boolean flag) {
            waiting = flag;
        }

        public boolean isWaiting() {
            return waiting;
        }
    }

    /**
     * Fixed-window limiter: a window starts at lastTime and each admitted attempt increments the
     * count. For example, the 21st attempt within 1000 ms of a reset is deferred by a full window
     * instead of being sent.
     */
    public class RequestSpeedLimit {
        private static final long TIME_WINDOW_MS = 1000; // 时间窗长度
        private static final int MAX_REQUESTS_PER_WINDOW = 20; //时间窗内最大请求个数

        private AtomicInteger requestCount = new AtomicInteger(0);
        private AtomicLong lastTime = new AtomicLong(0);

        RequestSpeedLimit() {
            reset();
        }

        long getLastTime() {
            // getAndSet with the current value hands back that value, so this acts as a read.
            return lastTime.getAndSet(lastTime.get());
        }

        int getRequestCount() {
            return requestCount.getAndSet(requestCount.get());
        }

        int incrementCount() {
            return requestCount.incrementAndGet();
        }

        /**
         * Zeroes the count and starts a new window at the current time.
         */
        void reset() {
            requestCount.getAndSet(0);
            lastTime.getAndSet(System.currentTimeMillis());
        }
    }

    /**
     * Each scheduled instance dispatches at most one request, and not necessarily the one whose
     * doExecute scheduled it. The trace captured at construction is resumed when it runs.
     */
    public class AsyncExecuteRunnable implements Runnable {
        private TraceInfo traceInfo = Tracing.getTraceInfo();

        private AsyncExecuteRunnable() {
        }

        @Override
        public void run() {
            try {
                Tracing.begin(traceInfo);
                List<Request> canRequestList = new ArrayList<>();
                synchronized (requestLock) {
                    try {
                        NetLogUtil.logInfo("AbstractHttpScheduler::AsyncExecuteRunnable mRequestsWaitList size:%d", requestInfoMap.size());
                        // The map can already be empty when another runnable, or a synchronous
                        // call, has taken and removed every request.
                        if (requestInfoMap.size() <= 0) {
                            Tracing.end(traceInfo);
                            return;
                        }

                        long curTime = System.currentTimeMillis();
                        Map<Request, RequestItemInfo> priorityRequestMap = new HashMap<>();
                        for (Request request : requestInfoMap.keySet()) {
                            RequestItemInfo requestItemInfo = requestInfoMap.get(request);
                            // A request is ready when it has no delay or its delay has passed;
                            // with start 1000 and delay 300 it is ready from time 1300 onward.
                            if ((request.getDelayTime() <= 0) || (curTime - request.getStartTime() >= request.getDelayTime())) {
                                priorityRequestMap.put(request, requestItemInfo);
                            }
                        }

                        // When nothing is ready yet, every entry becomes a candidate, so this run
                        // still dispatches a request instead of doing nothing.
                        if (priorityRequestMap.size() <= 0) {
                            NetLogUtil.logInfo("AbstractHttpScheduler::AsyncExecuteRunnable canRequestList size 0");
                            priorityRequestMap = new HashMap<>(requestInfoMap);
                        }

                        // 排序
                        List<Request> requestList = new ArrayList<>(priorityRequestMap.keySet());
                        // Sorts by descending priority, so priority 5 comes before 2; equal
                        // priorities keep the map's iteration order, which has no defined order.
                        Collections.sort(requestList, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                Request r1 = (Request) o1;
                                Request r2 = (Request) o2;
                                return compareRequests(r1, r2);
                            }

                            public int compareRequests(Request r1, Request r2) {
                                if (r2.getPriority() == r1.getPriority()) {
                                    return 0;
                                }
                                return r2.getPriority() - r1.getPriority();
                            }
                        });

                        // 将优先级高且可执行的请求找出放入执行列表
                        Request item = null;
                        // Marking the chosen request as executing while still holding the lock
                        // keeps other runnables from picking it; the wait time covers the span
                        // from startTime until now.
                        for (Request request : requestList) {
                            if (!request.isExecuting()) {
                                item = request;
                                request.setExecuting(true);
                                item.setWaitTime(System.currentTimeMillis() - item.getStartTime());
                                break;
                            }
                        }

                        if (null != item) {
                            canRequestList.add(item);
                        }
                    } catch (Throwable e) {
                        Tracing.end(traceInfo);
                        throw e;
                    }
                }
                // The network attempt runs outside requestLock, so other threads can queue, cancel
                // or merge requests while it is sending.
                if (!CollectionUtils.isEmpty(canRequestList)) {
                    for (Request request : canRequestList) {
                        new HttpRunnable(request).run();
                    }
                }
                Tracing.end(traceInfo);
            } catch (Throwable e) {
                Tracing.error(traceInfo, e);
                throw e;
            }
        }
    }

    /*
     * http发送的runnable
     * */
    public class HttpRunnable implements Runnable {
        private Request request;
        private HttpTimeSelector timeSelector;
        private HttpInfo httpInfo;
        private TraceInfo traceInfo;

        HttpRunnable(Request request) {
            this.request = request;
            this.timeSelector = new HttpTimeSelector();
            this.httpInfo = new HttpInfo();
            this.traceInfo = Tracing.getTraceInfo();
        }

        @Override
        public void run() {
            try {
                Tracing.begin(traceInfo);
                // The network check is skipped when no context exists; with a context and no
                // network, the request leaves the map and gets onError.
                if (getContext() != null && !NetMonitor.isNetworkAvailable()) {
                    removeWaitingRequest();
                    NetLogUtil.logInfo("AbstractHttpScheduler::executeRequest not network url=%s", request.getUrl());
                    Request.Error error = new Request.Error(-1002, "request not network, url = " + request.getUrl());
                    request.onError(error);
                    Tracing.end(traceInfo);
                    return;
                }

                String errorMessage = "";
                int errorCode = -1;
                int requestType = -1;
                try {
                    try {
                        //请求是否合并
                        if (request.isMergeRequest()) {
                            // Clearing the waiting flag ends merging, so later requests with the
                            // same key start their own request instead of joining this one.
                            clearWaitingFlag(request);
                        }

                        // A cancel code set on the request wins; a cancellation made only through
                        // cancelRequest is reported with 10032.
                        errorCode = request.getCancelCode();
                        if (errorCode != 0 || isCancelled(request)) {
                            removeWaitingRequest();
                            if (errorCode == 0) {
                                errorCode = 10032;
                            }
                            NetLogUtil.logInfo("AbstractHttpScheduler::executeRequest request cancel url=%s, code=%s", request.getUrl(), errorCode);
                            request.onCancel(errorCode, "request is cancelled.");
                            Tracing.end(traceInfo);
                            return;
                        }

                        //单位时间内发送请求过多，延迟发送
                        long curTime = System.currentTimeMillis();
                        // A gap longer than one window, or a negative gap from a clock moving
                        // back, starts a fresh window before counting this attempt.
                        final long lastTime = speedLimit.getLastTime();
                        final long elapsedTime = curTime - lastTime;
                        if (elapsedTime > RequestSpeedLimit.TIME_WINDOW_MS || elapsedTime < 0) {
                            // 新的时间窗，清空请求数量
                            speedLimit.reset();
                        }
                        if (speedLimit.incrementCount() > RequestSpeedLimit.MAX_REQUESTS_PER_WINDOW) {
                            NetLogUtil.logInfo("AbstractHttpScheduler::execute:3 Request request over speed request info: %s requestingCount:%d curTime:%d lastTime:%d"
                                    , request.toString(), speedLimit.getRequestCount(), System.currentTimeMillis(), speedLimit.getLastTime());
                            // The request stays in the map while deferred, since removal only
                            // happens once an attempt is admitted. Asynchronous requests
                            // reschedule this runnable after one window; synchronous ones sleep on
                            // the caller's thread and recurse until a window admits them.
                            if (request.isAsynchronous()) {
                                NetLogUtil.logInfo("AbstractHttpScheduler::executeRequest isAsynchronous true");
                                //将延迟发送
                                ThreadPoolScheduler.getInstance().executeDelayed(this, RequestSpeedLimit.TIME_WINDOW_MS);
                            } else {
                                //同步请求阻塞等待后重试
                                Thread.sleep(RequestSpeedLimit.TIME_WINDOW_MS);
                                run();
                            }
                            Tracing.end(traceInfo);
                            return;
                        } else {
                            // Leaving the map here means cancelRequest no longer reaches this
                            // request once it is admitted for sending.
                            removeWaitingRequest();
                        }

                        //网络请求
                        NetLogUtil.logInfo("AbstractHttpScheduler::executeRequest request info: %s", request.toString());
                        NetRequest netRequest = new NetRequest();
                        //优先使用自定义时间，0 ~ 默认时间
                        netRequest.setConnectTimeout(request.getConnectTimeout() == 0 ? timeSelector.getConnectTimeout() : request.getConnectTimeout());
                        netRequest.setReadTimeout((long) (request.getReadTimeout() == 0 ? timeSelector.getReadTimeout() : request.getReadTimeout()));
                        netRequest.setUrl(request.getUrl());
                        netRequest.setMethod(request.getMethod());
                        // The HTTP client picks the method by the request type: 0 GET, 1 POST, 2 PUT, 3 DELETE.
                        netRequest.setRequestType(java.util.Arrays.asList("GET", "POST", "PUT", "DELETE").indexOf(request.getMethod()));
                        netRequest.setHeaders(request.getHeaders());
                        if (request.getBody() != null) {
                            netRequest.setBody(request.getBody());
                        }

                        // The type is computed before the call is chosen, and both use the same
                        // shark condition so they agree.
                        requestType = getRequestType(netRequest);
                        NetCall call = chooseCall(netRequest);
                        NetResponse netResponse = call.execute();
                        // Marks the retry budget as used up when the call reports it was
                        // cancelled.
                        if (call.isCanceled()) {
                            request.getRetry().setRetryCount(request.getRetry().getMaxRetries());
                        }
                        //网络返回结果处理
                        if (netResponse == null) {
                            errorCode = -598;
                            errorMessage = "http code " + errorCode;
                        } else if (netResponse.getStatusCode() == HttpURLConnection.HTTP_OK ||
                                netResponse.getStatusCode() == HttpURLConnection.HTTP_CREATED ||
                                netResponse.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                            Response response = new Response(netResponse.getStatusCode(),
                                    netResponse.getBody(), netResponse.getHeaders(), requestType);
                            request.onResponse(response);
                        } else {
                            // HTTP status codes are positive and retryOnError only retries
                            // negative codes, so a 500 fails straight away with code 500 and the
                            // body as message.
                            errorCode = netResponse.getStatusCode();
                            errorMessage = netResponse.getBody();
                            if (retryOnError(errorCode, errorMessage)) {
                                Tracing.end(traceInfo);
                                return;
                            } else {
                                request.getRetry().setRetryCount(request.getRetry().getMaxRetries());
                            }
                        }
                    } catch (Exception e) {
                        // The exception code comes from CATConst; only a negative code leads to a
                        // retry while retries remain.
                        errorMessage = "HttpRequestException, e = " + e.toString();
                        errorCode = CATConst.getExceptionCode(e);
                        if (e.getClass() != null) {
                            httpInfo.setExceptionClass(e.getClass().getName());
                        }
                        httpInfo.setExceptionMessage(e.getMessage());
                        if (retryOnError(errorCode, errorMessage)) {
                            Tracing.end(traceInfo);
                            return;
                        } else {
                            request.getRetry().setRetryCount(request.getRetry().getMaxRetries());
                        }
                    } finally {
                        // Runs on success and on failure alike, so the last attempt's HttpInfo
                        // always carries the network state.
                        httpInfo.setNetworkState(NetMonitor.isNetworkAvailable() ? 1 : 0);
                        httpInfo.setNetworkType(NetMonitor.getNetType());
                    }
                } catch (Throwable e) {
                    Tracing.end(traceInfo);
                    throw e;
                }

                // Zero means a success response was delivered; any other code reaches the caller
                // as one failure carrying the code and the chosen client type.
                if (errorCode != 0) {
                    NetLogUtil.logError(null, "AbstractHttpScheduler::executeRequest => url = " + request.getUrl() + ", M-TraceId = " + request.getTraceId()
                            + ", errorCode=" + errorCode + ", error =  " + errorMessage);
                    request.onFailure(errorCode, errorMessage, errorCode, requestType);
                }
                Tracing.end(traceInfo);
            } catch (Throwable e) {
                Tracing.error(traceInfo, e);
                throw e;
            }
        }


        /**
         * Retries only negative codes while retries remain. The request is added back to the map
         * if it was removed, with the waiting flag restored for merge requests, so cancellation
         * and merging see it again. This runnable is then rescheduled, while the request stays
         * marked executing so no AsyncExecuteRunnable picks it.
         */
        private boolean retryOnError(int errorCode, String errorMessage) {
            if (errorCode < 0 && request.getRetry().hasNextRetry()) {
                NetLogUtil.logInfo("AbstractHttpScheduler::execute:4 Request => url = " + request.getTag() + "," + request.getUrl() + ", error =  " + errorMessage);
                synchronized (requestLock) {
                    if (!requestInfoMap.containsKey(request)) {
                        RequestItemInfo requestItemInfo = new RequestItemInfo();
                        requestItemInfo.setWaiting(request.isMergeRequest());
                        requestInfoMap.put(request, requestItemInfo);
                    }
                }
                //延迟重试
                long delay = request.getRetry().getRetryDelay();
                ThreadPoolScheduler.getInstance().executeDelayed(this, delay);
                return true;
            }
            return false;
        }

        /**
         * 已开始执行的Request从缓存中移除
         */
        private void removeWaitingRequest() {
            synchronized (requestLock) {
                if (request.isExecuting()) {
                    requestInfoMap.remove(request);
                }
            }
        }
    }

    /**
     * 判断当前Request是否被取消
     */
    private boolean isCancelled(Request request) {
        if (request == null) {
            return true;
        } else {
            synchronized (requestLock) {
                if (requestInfoMap.containsKey(request)) {
                    return requestInfoMap.get(request).isCancelled();
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * 取消请求
     */
    public void cancelRequest(Request request) {
        if (request == null) {
            return;
        }
        synchronized (requestLock) {
            if (requestInfoMap.containsKey(request)) {
                RequestItemInfo itemInfo = requestInfoMap.get(request);
                itemInfo.setCancelled(true);
            }
        }
    }

    /**
     * Linear scan returning the first entry whose merge key equals the given key and which is
     * still waiting. execute calls it while already holding requestLock, and the lock can be
     * entered again by the same thread.
     */
    private Request findMergeRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Request result = null;
        synchronized (requestLock) {
            Set<Request> keySet = requestInfoMap.keySet();
            for (Request request : keySet) {
                RequestItemInfo itemInfo = requestInfoMap.get(request);
                if (TextUtils.equals(request.getMergeKey(), url) && itemInfo.isWaiting()) {
                    result = request;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 清除请求等待标记
     */
    private void clearWaitingFlag(Request request) {
        if (request == null) {
            return;
        }
        synchronized (requestLock) {
            if (requestInfoMap.containsKey(request)) {
                RequestItemInfo itemInfo = requestInfoMap.get(request);
                itemInfo.setWaiting(false);
            }
        }
    }

    private boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Merge requests either join a waiting request with the same key or become the new waiting
     * request, delayed by their merge delay. Other requests are added to the map and delayed by
     * their own delay time. Invalid URLs get onError without any map entry.
     */
    private void execute(Request request, boolean asynchronousFlag) {
        boolean isNeedRequest = true;
        long delay = 0;
        if (isValidUrl(request.getUrl())) {
            synchronized (requestLock) {
                if (request.isMergeRequest()) {
                    Request mergeRequest = findMergeRequest(request.getMergeKey());
                    // With no waiting request, or one already sending, this request becomes the
                    // one others can join during its merge delay.
                    if (mergeRequest == null || mergeRequest.isExecuting()) {
                        NetLogUtil.logDebug("AbstractHttpScheduler::execute:1 isMergeRequest not exist url: %s", request.getTag() + "," + request.getUrl());
                        RequestItemInfo requestItemInfo = new RequestItemInfo();
                        requestItemInfo.setWaiting(true); // 当前请求为合并请求，需要等待一段时间，以便合并，所以需要标记为waiting
                        requestInfoMap.put(request, requestItemInfo);
                        if (!asynchronousFlag) {
                            // Synchronous requests are marked executing here so no
                            // AsyncExecuteRunnable takes them before they run inline.
                            request.setExecuting(true);
                        }
                        delay = request.getMergeDelay(); //请求合并的时候，使用合并等待的时间
                    } else {
                        NetLogUtil.logDebug("AbstractHttpScheduler::execute isMergeRequest exist url: %s", request.getUrl());
                        // The joined request is handed to the existing one and nothing is
                        // scheduled for it.
                        mergeRequest.addMergeRequest(request);
                        isNeedRequest = false;
                    }
                } else { //非合并请求
                    // Reset so an async request sent again can be picked by AsyncExecuteRunnable.
                    // A sync request is marked running here, so no runnable picks it.
                    request.setExecuting(!asynchronousFlag);
                    // A request sent again keeps its existing entry, including any cancelled flag
                    // already set on it.
                    if (!requestInfoMap.containsKey(request)) {
                        NetLogUtil.logDebug("AbstractHttpScheduler::execute:2 check not exist url: %s", request.getTag() + "," + request.getUrl());
                        RequestItemInfo requestItemInfo = new RequestItemInfo();
                        requestInfoMap.put(request, requestItemInfo);
                    }
                    delay = request.getDelayTime(); //请求不需要合并的时候，使用排队等待时间
                }
            }

            if (isNeedRequest) {
                doExecute(request, asynchronousFlag, delay);
            }
        } else {
            request.onError(new Request.Error(-1001, "request url is invalid, url = " + request.getUrl()));
        }
    }

    /**
     * Calls the request callback first, then stores the delay and mode. Async requests stamp their
     * start time and schedule an AsyncExecuteRunnable after the delay, which sends whichever ready
     * request has top priority. Sync requests run at once on the caller's thread.
     */
    private void doExecute(Request request, boolean asynchronousFlag, long delay) {
        TraceInfo traceInfo = request.getTraceInfo();
        Tracing.begin(traceInfo);

        try {
            HttpCallback callBack = request.getCallback();
            if (callBack != null) {
                callBack.onRequest(request);
            }

            request.setDelayTime(delay);
            request.setAsynchronous(asynchronousFlag);

            //异步
            if (request.isAsynchronous()) {
                request.setStartTime(System.currentTimeMillis());
                ThreadPoolScheduler.getInstance().executeDelayed(new AsyncExecuteRunnable(), request.getDelayTime());
            } else {
                //同步
                request.setExecuting(true);
                new HttpRunnable(request).run();
            }
            Tracing.end(traceInfo);
        } catch (Throwable e) {
            Tracing.error(traceInfo, e);
            throw e;
        }
    }
}
