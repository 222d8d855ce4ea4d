/*
 * Schedules an API request's interceptor chain on the main thread, on a serial executor or on a
 * thread pool. PriorityRunnable builds the chain when it is constructed, and dispatch picks the
 * target from ApiManager's per-API settings. run then drives the chain and turns an ApiException
 * into a failure sent to the request's callback. Hooks must be set before dispatch for the chain
 * to see them.
 */
package com.meituan.msi.interceptor;

import com.meituan.msi.api.ApiCallManager;
import com.meituan.msi.api.ApiManager;
import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.api.MsiCommonErrorCode;
import com.meituan.msi.bean.ApiException;
import com.meituan.msi.privacy.permission.MsiPermissionGuard;
import com.meituan.msi.util.MSIExecutors;
import com.sankuai.android.jarvis.Jarvis;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ConcurrentSupport {
    /**
     * PriorityBlockingQueue orders waiting tasks with compareTo, so each task placed here must be
     * Comparable, as PriorityRunnable is. The 100 is only its initial capacity.
     */
    private static final BlockingQueue<Runnable> taskQueue = new PriorityBlockingQueue<>(100);
    /**
     * One thread more than the processor count, so 9 threads on 8 cores, used as both the core and
     * the maximum pool size.
     */
    private final static int poolSize = Runtime.getRuntime().availableProcessors() + 1;
    private static final ExecutorService executor = Jarvis.newThreadPoolExecutor(
            "msi", poolSize, poolSize,
            0, TimeUnit.MILLISECONDS,
            taskQueue);

    public static class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {
        private final ApiRequest<?> request;
        private final BaseInterceptorChain chain;
        private final ApiCallManager callManager;
        private final Executor executor;

        public PriorityRunnable(ApiRequest<?> request, List<ApiInterceptor> interceptors, ApiCallManager callManager, MsiPermissionGuard permissionGuard, Executor executor) {
            this.request = request;
            this.callManager = callManager;
            this.chain = BaseInterceptorChain.create(request, interceptors, callManager, permissionGuard);
            // A null executor falls back to the shared pool above.
            if (executor == null) {
                this.executor = ConcurrentSupport.executor;
            } else {
                this.executor = executor;
            }
        }

        /**
         * The main-thread check comes first, so an API marked both main-thread and serial runs on
         * the main thread. The lookup key is the scope followed directly by the name.
         */
        public void dispatch() {
            // 优先判断是否需要在主线程中运行
            if (ApiManager.isMainThreadApi(request.getScope() + request.getName(), request.getSource())) {
                MSIExecutors.runOnMainThread(this);
            } else if (ApiManager.isSerialApi(request.getScope() + request.getName(), request.getSource())) {
                MSIExecutors.Serialized.execute(this);
            } else {
                executor.execute(this);
            }
        }

        @Override
        public void run() {
            try {
                // Only ApiException is converted into a callback failure here.
                chain.proceed(request);
            } catch (ApiException e) {
                ApiResponse<?> response = ApiResponse.negativeResponse(
                        request, e, ApiResponse.InvokeType.callbackValue, MsiCommonErrorCode.fromException(e, 9992));
                ApiResponse.notifyNegativeResult(request.callback(), response);
            }
        }

        @Override
        public int compareTo(PriorityRunnable priorityRunnable) {
            return request.compareTo(priorityRunnable.request);
        }

        public void setHooks(Map<String, ApiHook<?>> hooks) {
            this.chain.setHooks(hooks);
        }
    }
}
