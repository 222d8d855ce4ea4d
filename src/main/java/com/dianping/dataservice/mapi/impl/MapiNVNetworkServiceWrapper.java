/*
 * Runs NV network requests for the MApi layer, either directly on the network service or through
 * RxJava so that results arrive on a caller-chosen scheduler. The scheduler path registers a
 * RespSubscriber in a static map keyed by request id. That entry lets a static progress pipeline
 * find the request's handler, and it is removed when a response or error arrives or on abort.
 * Network work is subscribed on one shared single-thread executor, and progress is handled on
 * another before moving to each request's scheduler.
 */
package com.dianping.dataservice.mapi.impl;

import com.dianping.dataservice.mapi.utils.LogUtils;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.dataservice.mapi.utils.ThreadScheduler;
import com.dianping.nvnetwork.FullRequestHandler;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.RequestHandler;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.cache.RxCacheService;
import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;
import com.dianping.nvnetwork.util.RxBus;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MapiNVNetworkServiceWrapper {

    private static final String TAG = "MAPI-SDK";

    private final NVDefaultNetworkService networkService;
    /**
     * Shared by every wrapper instance; holds only requests started through execWithScheduler,
     * keyed by reqId(), and also serves as the duplicate-submission guard.
     */
    private static final ConcurrentHashMap<String, RespSubscriber> subscribers =
            new ConcurrentHashMap<String, RespSubscriber>();

    /**
     * Single-thread executors: progress lookups run one at a time, and every scheduled request is
     * subscribed on the same exec thread.
     */
    private static final Scheduler progressScheduler = Schedulers.from(Jarvis.newSingleThreadExecutor("mapi-progress-dispatcher"));
    private static final Scheduler execScheduler = Schedulers.from(Jarvis.newSingleThreadExecutor("mapi-sdk-exec-thread"));

    /**
     * Bridges one scheduled request's Observable to its nvnetwork RequestHandler and keeps its own
     * Subscription so that abort can cancel both.
     */
    private static class RespSubscriber extends Subscriber<Response> {
        private Subscription subscription;
        private RequestHandler handler;
        private final Request request;
        private final Scheduler scheduler;

        public RespSubscriber(Request request, RequestHandler handler, Scheduler scheduler) {
            this.handler = handler;
            this.request = request;
            this.scheduler = scheduler;
        }

        @Override public void onCompleted() {
        }

        @Override public void onError(Throwable e) {
            subscribers.remove(request.reqId());
            // Errors from the Observable become a synthetic failure Response with status -170
            // carrying the throwable, so the handler gets an onFailure call instead of no
            // callback.
            Response response = new Response.Builder().statusCode(-170).error(e).build();
            handler.onFailure(request, response);
            LogUtils.logError("mapi.met.inner.error", "Met inner error: " + request.url(), e, true);
        }

        @Override
        public void onNext(Response response) {
            // Removal comes before dispatch, so later progress events for this reqId find no
            // subscriber and are dropped.
            subscribers.remove(request.reqId());
            try {
                // isSuccess() picks the callback; exceptions thrown by the handler are caught and
                // logged, so they do not reach onError and trigger a second failure callback.
                if (response.isSuccess()) {
                    handler.onSuccess(request, response);
                } else {
                    handler.onFailure(request, response);
                }
            } catch (Exception e) {
                LogUtils.logError("mapi.handle.req.finish.error", "Handle request callback failed: " + request.url(), e, true);
            }
        }
    }

    public MapiNVNetworkServiceWrapper(NVDefaultNetworkService service) {
        this.networkService = service;
    }

    static {
        // Forward upload/download progress events to the handler of the matching pending request
        RxBus.getInstance()
                .observeEvents(RxDefaultHttpService.Progress.class)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(progressScheduler)
                .flatMap(new Func1<RxDefaultHttpService.Progress, Observable<ProgressCallback>>() {
                    @Override
                    public Observable<ProgressCallback> call(RxDefaultHttpService.Progress progress) {
                        // An event maps to an empty callback whose notifyProgress does nothing
                        // when no subscriber is registered for its reqId, the handler is not a
                        // FullRequestHandler, or there is no scheduler.
                        RespSubscriber subscriber = subscribers.get(progress.reqId());
                        if (subscriber != null && subscriber.handler instanceof FullRequestHandler && subscriber.scheduler != null) {
                            // The callback is re-emitted on the request's own scheduler, so
                            // onPartialResult runs on the same scheduler as the response
                            // callbacks.
                            return Observable.just(new ProgressCallback(
                                    (FullRequestHandler) subscriber.handler,
                                    subscriber.request,
                                    progress.current(),
                                    progress.total())
                            ).observeOn(subscriber.scheduler);
                        }
                        return Observable.just(new ProgressCallback(null, null, 0, 0));
                    }
                })
                .subscribe(new Subscriber<ProgressCallback>() {
                    @Override
                    public void onNext(ProgressCallback progressCallback) {
                        progressCallback.notifyProgress();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logError("failed.handle.request.progress", "Handle request progress error.", e, true);
                    }
                });
    }

    private static class ProgressCallback {
        FullRequestHandler handler;
        Request request;
        int current;
        int total;

        private void notifyProgress() {
            // Guards the placeholder callback built with a null handler and request.
            if (handler != null && request != null) {
                handler.onPartialResult(request, current, total);
            }
        }

        private ProgressCallback(FullRequestHandler handler, Request request, int current, int total) {
            this.handler = handler;
            this.request = request;
            this.current = current;
            this.total = total;
        }
    }

    RxCacheService getCacheService() {
        return networkService.cacheService();
    }

    Response execSync(Request request) {
        if(MapiConfig.getInstance().isTraceEnabled()) {
            LogUtils.logRequestStart("SyncExec", request);
        }
        return networkService.execSync(request);
    }

    void exec(Request request, RequestHandler handler) {
        if(MapiConfig.getInstance().isTraceEnabled()) {
            LogUtils.logRequestStart("Exec", request);
        }
        networkService.exec(request, handler);
    }

    void execWithScheduler(final Request request, final RequestHandler handler, Scheduler scheduler) {
        // A null or main-thread scheduler falls back to plain exec, which neither registers a
        // subscriber nor receives progress from the RxBus pipeline.
        if (scheduler == AndroidSchedulers.mainThread() || scheduler == null) {
            exec(request, handler);
            return;
        }

        ConcurrentHashMap<String, RespSubscriber> subscribers = MapiNVNetworkServiceWrapper.subscribers;
        // A reqId that is already pending means the same Request instance is in flight; the second
        // call is dropped with only a warning, and its handler gets no callback.
        if (subscribers.containsKey(request.reqId())) {
            LogUtils.logWarning("cannot exec duplicate request (same instance)", true);
            return;
        }

        if(MapiConfig.getInstance().isTraceEnabled()) {
            LogUtils.logRequestStart("SchedulerExec", request);
        }

        // onComplete is posted to the target scheduler before the network call is built;
        // InnerMapiRequestHandlerWrapper forwards it to its handler's onStart.
        if (handler instanceof FullRequestHandler) {
            ThreadScheduler.schedule(scheduler, new Runnable() {
                @Override
                public void run() {
                    ((FullRequestHandler) handler).onComplete(request);
                }
            });
        }

        Observable<Response> observable = networkService.exec(request);
        final RespSubscriber subscription = new RespSubscriber(request, handler, scheduler);
        // Network work runs on the shared exec thread and results are observed on the caller's
        // scheduler; the subscriber is stored only after subscribe returns.
        Observable respObservable = observable.subscribeOn(execScheduler).observeOn(scheduler);
        subscription.subscription = respObservable.subscribe(subscription);
        subscribers.put(request.reqId(), subscription);
    }

    void abort(Request request) {
        // The network service is told to abort first; the subscriber cleanup below runs only for a
        // non-null request.
        networkService.abort(request);

        if (request != null) {
            try {
                // Removing the entry, unsubscribing both the subscriber and its Subscription, and
                // clearing the handler mean neither the response path nor later progress lookups
                // reach this handler; any throwable is logged, not rethrown.
                RespSubscriber subscription = subscribers.remove(request.reqId());
                if (subscription != null) {
                    subscription.unsubscribe();
                    if (subscription.subscription != null) {
                        subscription.subscription.unsubscribe();
                    }
                    subscription.handler = null;
                }
            } catch (Throwable throwable) {
                LogUtils.logError("failed.abort.request", "Failed abort request: " + request.url(), throwable, true);
            }
        }
    }
}
