/*
 * Adapts network-layer callbacks for one MApi request into calls on the caller's MApi handler.
 * Each terminal callback converts the network Response with MAPIConverter and hands it to the
 * handler, with failures first passing through a chain of response interrupters. It then drops the
 * request from a pending map shared with the creating service. Progress and start notifications
 * reach the handler only when it also implements FullRequestHandle, and trace logs are written
 * only when MapiConfig tracing is on.
 */
package com.dianping.dataservice.mapi.impl;

import android.os.SystemClock;

import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.interceptors.MapiInterceptorManager;
import com.dianping.dataservice.mapi.utils.LogUtils;
import com.dianping.dataservice.mapi.utils.MAPIConverter;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.FullRequestHandler;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

class InnerMapiRequestHandlerWrapper implements FullRequestHandler {

    private final MApiRequest apiRequest;
    private final RequestHandler<MApiRequest, MApiResponse> handler;
    /**
     * Per-request interrupter supplied by the creator; on failure it is asked before the global
     * interrupters from MapiInterceptorManager, and a true result stops the handler's onFailure.
     */
    private final MapiInterceptorManager.MapiResponseInterrupter interrupter;
    private final DefaultMApiService service;
    final Request nvRequest;
    /**
     * Map owned by the creating service and shared across wrappers; onSuccess and onFailure both
     * remove this request's entry, so a finished request no longer counts as pending.
     */
    protected final ConcurrentHashMap<HttpRequest, InnerMapiRequestHandlerWrapper> pendingRequests;

    public InnerMapiRequestHandlerWrapper(MApiRequest apiReq, Request nvReq,
                                          RequestHandler<MApiRequest, MApiResponse> handler,
                                          ConcurrentHashMap<HttpRequest, InnerMapiRequestHandlerWrapper> pending,
                                          DefaultMApiService service, MapiInterceptorManager.MapiResponseInterrupter interrupter) {
        this.nvRequest = nvReq;
        this.apiRequest = apiReq;
        this.handler = handler;
        this.pendingRequests = pending;
        this.service = service;
        this.interrupter = interrupter;
    }

    @Override
    public void onSuccess(Request request, Response response) {
        // The start time measures only the conversion step, which is logged below as the attempt
        // duration.
        long startNanos = SystemClock.elapsedRealtimeNanos();
        // A 401 status skips conversion and the handler entirely; the request is still removed
        // from the pending map below.
        if (response.statusCode() != 401) {
            if (handler != null) {
                MApiResponse result = MAPIConverter.toMApiResponse(response);
                if (MapiConfig.getInstance().isTraceEnabled()) {
                    LogUtils.logRequestAttempt("\u6210\u529f\u7ed3\u679c\u5b8c\u6210\u8f6c\u6362", request, SystemClock.elapsedRealtimeNanos() - startNanos);
                }
                handler.onSuccess(apiRequest, result);
            } else {
                Logan.w("mapi handler is null --> url: " + apiRequest.url(), 3);
            }
        }

        // Runs after the handler returns, on every path including 401 and a null handler, so the
        // pending entry is cleared once the request ends.
        pendingRequests.remove(apiRequest);
        if (MapiConfig.getInstance().isTraceEnabled()) {
            LogUtils.logRequestEnd("Success", request);
        }
    }

    @Override
    public void onPartialResult(Request request, int received, int total) {
        long startNanos = SystemClock.elapsedRealtimeNanos();
        // Only handlers that also implement FullRequestHandle receive progress; plain handlers get
        // nothing here.
        if (handler instanceof FullRequestHandle) {
            FullRequestHandle progressHandler = (FullRequestHandle) handler;
            progressHandler.onProgress(apiRequest, received, total);
        }
        if (MapiConfig.getInstance().isTraceEnabled()) {
            // The percentage is a float division: 512 received of 2048 total gives 25.0 before
            // formatFloat, and a total of 0 gives a non-finite float rather than an exception.
            LogUtils.logRequestAttempt("\u8bf7\u6c42\u8fdb\u5ea6(" + LogUtils.formatFloat(received * 100.0F / total) + "%)", request, SystemClock.elapsedRealtimeNanos() - startNanos);
        }
    }

    @Override
    public void onFailure(Request request, Response response) {
        long startNanos = SystemClock.elapsedRealtimeNanos();
        if (response.statusCode() != 401) {
            if (handler != null) {
                MApiResponse result = MAPIConverter.toMApiResponse(response);
                if (MapiConfig.getInstance().isTraceEnabled()) {
                    LogUtils.logRequestAttempt("\u5931\u8d25\u7ed3\u679c\u5b8c\u6210\u8f6c\u6362", request, SystemClock.elapsedRealtimeNanos() - startNanos);
                }
                // Interrupters get the service, request, handler and converted response; returning
                // true means they took over delivery, so the handler's onFailure is skipped.
                boolean interrupted = interrupter.interrupt(service, apiRequest, handler, result);
                if (!interrupted) {
                    // Global interrupters are tried in list order; null entries are skipped, and
                    // the first one returning true ends the loop.
                    final List<MapiInterceptorManager.MapiResponseInterrupter> interrupterList = MapiInterceptorManager.getInstance().getResponseInterrupters();
                    for (int i = 0; i < interrupterList.size(); i++) {
                        final MapiInterceptorManager.MapiResponseInterrupter itr = interrupterList.get(i);
                        if (itr != null && itr.interrupt(service, apiRequest, handler, result)) {
                            interrupted = true;
                            break;
                        }
                    }
                }
                if (!interrupted) {
                    handler.onFailure(apiRequest, result);
                }
            } else {
                Logan.w("mapi handler is null --> url: " + apiRequest.url(), 3);
            }
        }

        pendingRequests.remove(apiRequest);
        if (MapiConfig.getInstance().isTraceEnabled()) {
            LogUtils.logRequestEnd("Failed", request);
        }
    }

    /**
     * Despite its name this callback forwards to the handler's onStart;
     * MapiNVNetworkServiceWrapper.execWithScheduler schedules onComplete before the network call
     * runs, which makes it a start signal.
     */
    @Override
    public void onComplete(Request request) {
        long startNanos = SystemClock.elapsedRealtimeNanos();
        if (handler instanceof FullRequestHandle) {
            FullRequestHandle startHandler = (FullRequestHandle) handler;
            startHandler.onStart(apiRequest);
        }
        if (MapiConfig.getInstance().isTraceEnabled()) {
            LogUtils.logRequestAttempt("\u6267\u884cOnStart\u56de\u8c03", request, SystemClock.elapsedRealtimeNanos() - startNanos);
        }
    }
}
