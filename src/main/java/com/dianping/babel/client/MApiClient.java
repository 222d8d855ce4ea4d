/*
 * Adapts an MApiService to the Client contract using RxJava and adds a local response cache. Each
 * call converts the request to a babel Request and picks a cache-first or network-first Observable
 * by its cache type. On network success, DPObject results are queued for storage on a background
 * Handler. exec delivers results to the handler on the Android main thread, while execSync blocks
 * until the first response. Conversions between the mapi and babel request and response types let
 * the cache service store network responses and replay them.
 */
package com.dianping.babel.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.babel.Request;
import com.dianping.babel.Response;
import com.dianping.babel.cache.CacheType;
import com.dianping.babel.cache.RxDPNetworkCacheService;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.util.Daemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MApiClient implements Client<MApiRequest, MApiResponse> {

    private ConcurrentHashMap<HttpRequest, RequestHandler> pendingRequests = new ConcurrentHashMap<>();

    private MApiService apiService;


    RxDPNetworkCacheService cacheService;


    /**
     * Returned by execSync when the stream completes without emitting: status -1, with no result,
     * headers or content.
     */
    final MApiResponse errorResponse = new BasicMApiResponse(-1, null, null, null, "error");


    public MApiClient(MApiService mApiService, Context context) {
        this.apiService = mApiService;

        cacheService = new RxDPNetworkCacheService(context);
    }

    /**
     * Cache-first for NORMAL, HOURLY, DAILY and SERVICE: the cache lookup is deferred until
     * subscription, a valid cached Response is converted and returned, and otherwise the network
     * is queried. Every other type, including DISABLED and CRITICAL, goes to the network first.
     */
    private Observable<MApiResponse> fetchObservable(final MApiRequest request) {
        final Request babelRequest = toRequest(request);
        Observable<MApiResponse> observable;
        if (babelRequest.getCacheType() == CacheType.NORMAL ||
                babelRequest.getCacheType() == CacheType.HOURLY ||
                babelRequest.getCacheType() == CacheType.DAILY ||
                babelRequest.getCacheType() == CacheType.SERVICE) {
            observable = Observable.defer(new Func0<Observable<MApiResponse>>() {
                @Override
                public Observable<MApiResponse> call() {
                    return cacheService.getCache(babelRequest).flatMap(new Func1<Response, Observable<MApiResponse>>() {
                        @Override
                        public Observable<MApiResponse> call(Response response) {
                            if (response.isValid()) {
                                return Observable.just(toMApiResponse(response));
                            } else {
                                return createObservable(request);
                            }
                        }
                    });
                }
            });
        } else {
            observable = createObservable(request);
            // When the service reports a failure (MapiException) for a CRITICAL request, a valid
            // cached response replaces the error. If the cache entry is invalid, or the error is
            // of any other kind, the original throwable is emitted again.
            observable = observable.onErrorResumeNext(new Func1<Throwable, Observable<? extends MApiResponse>>() {
                @Override
                public Observable<? extends MApiResponse> call(final Throwable throwable) {
                    if(throwable instanceof MapiException && (request.getCacheType() == com.dianping.dataservice.mapi.CacheType.CRITICAL)) {
                        return cacheService.getCache(babelRequest).flatMap(new Func1<Response, Observable<MApiResponse>>() {
                            @Override
                            public Observable<MApiResponse> call(Response response) {
                                if (response.isValid()) {
                                    return Observable.just(toMApiResponse(response));
                                }
                                return Observable.error(throwable);
                            }
                        });
                    }
                    return Observable.error(throwable);
                }
            });
        }
        return observable;
    }

    /**
     * Maps the mapi cache type to the babel one by name. Null or any unlisted value becomes
     * DISABLED, which sends the request straight to the network.
     */
    private CacheType convertCacheType(com.dianping.dataservice.mapi.CacheType cacheType) {
        if (cacheType == com.dianping.dataservice.mapi.CacheType.DISABLED) {
            return CacheType.DISABLED;
        }
        if (cacheType == com.dianping.dataservice.mapi.CacheType.NORMAL) {
            return CacheType.NORMAL;
        }
        if (cacheType == com.dianping.dataservice.mapi.CacheType.HOURLY) {
            return CacheType.HOURLY;
        }
        if (cacheType == com.dianping.dataservice.mapi.CacheType.DAILY) {
            return CacheType.DAILY;
        }
        if (cacheType == com.dianping.dataservice.mapi.CacheType.CRITICAL) {
            return CacheType.CRITICAL;
        }
        if (cacheType == com.dianping.dataservice.mapi.CacheType.SERVICE) {
            return CacheType.SERVICE;
        }
        return CacheType.DISABLED;
    }

    /**
     * Copies the url, method, timeout, body and cache type. Headers become a map, so for a
     * repeated header name the last value wins, and null headers give an empty map.
     */
    private Request toRequest(MApiRequest apiRequest) {
        HashMap<String, String> headers = new HashMap<>();
        if (apiRequest.headers() != null) {
            for (NameValuePair pair : apiRequest.headers()) {
                headers.put(pair.getName(), pair.getValue());
            }
        }
        return new Request(apiRequest.url(), apiRequest.method(), headers, apiRequest.timeout(), apiRequest.body(), convertCacheType(apiRequest.getCacheType()));
    }

    /**
     * Called only when the result is a DPObject, because the cast would throw for any other type.
     * The encoded form is what goes into the cached Response.
     */
    private Response toResponse(MApiResponse apiResponse) {
        HashMap<String, String> headers = new HashMap<>();
        if (apiResponse.headers() != null) {
            for (NameValuePair pair : apiResponse.headers()) {
                headers.put(pair.getName(), pair.getValue());
            }
        }
        return new Response(apiResponse.statusCode(),
                ((DPObject) apiResponse.result()).encode(),
                headers,
                apiResponse.getContent(),
                apiResponse.error(),
                apiResponse.isSuccess(),
                apiResponse.getServerTime());
    }

    /**
     * Reverse of toResponse, used for cache hits: headers become name-value pairs, and a non-null
     * stored result is decoded back through MapiProtocol. A null result leaves the content null.
     */
    final MApiResponse toMApiResponse(Response response) {
        List<NameValuePair> headers = new ArrayList<>();
        if (response.getHeaders() != null) {
            for (Map.Entry<String, String> entry : response.getHeaders().entrySet()) {
                headers.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        Object content = null;
        if (response.result() != null) {
            content = MapiProtocol.decodeValue(response.result());
        }

        return new BasicMApiResponse(response.statusCode(),
                content,
                headers,
                response.getContent(),
                response.error(),
                response.isSuccess(),
                response.getServerTime());


    }

    /**
     * Pairs a converted request and response so that both travel in one Message to cacheHandler.
     */
    private static class CacheResult {
        Request request;
        Response response;

        CacheResult(Request request, Response response) {
            this.request = request;
            this.response = response;
        }
    }


    /**
     * Writes to the cache on the Daemon looper thread, so the network callback only posts a
     * message and the write happens off the calling thread.
     */
    private final Handler cacheHandler = new Handler(Daemon.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.getData() != null) {
                CacheResult cacheResult = (CacheResult) msg.obj;
                cacheService.putCache(cacheResult.request, cacheResult.response);
            }
        }
    };

    @Override
    public void exec(final MApiRequest request, final RequestHandler<MApiRequest, MApiResponse> handler) {

        // A request already present as a key in pendingRequests is dropped: nothing is fetched and
        // the handler is not called.
        if (pendingRequests.containsKey(request)) {
            return;
        }

        // Work is subscribed on the IO scheduler and observed on the main thread, so both handler
        // callbacks run on the UI thread.
        fetchObservable(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MApiResponse>() {
            @Override
            public void call(MApiResponse mApiResponse) {
                handler.onSuccess(request, mApiResponse);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                MApiResponse mApiResponse;
                // A MapiException carries the service's own failure response. Any other error is
                // wrapped in a -1 response that holds the throwable.
                if (throwable instanceof MapiException) {
                    mApiResponse = ((MapiException) throwable).response;
                } else {
                    mApiResponse = new BasicMApiResponse(-1, null, null, null, throwable);
                }
                handler.onFailure(request, mApiResponse);
            }
        });

    }


    @Override
    public MApiResponse execSync(MApiRequest request) {
        // Blocks the calling thread until the first response arrives. Errors become a -1 response
        // holding the throwable, and an empty stream yields errorResponse, so a failed fetch
        // returns a response instead of throwing.
        return fetchObservable(request).onErrorReturn(new Func1<Throwable, MApiResponse>() {
            @Override
            public MApiResponse call(Throwable throwable) {
                return new BasicMApiResponse(-1, null, null, null, throwable);
            }
        }).toBlocking().firstOrDefault(errorResponse);
    }

    /**
     * Does nothing for any request.
     */
    @Override
    public void abort(MApiRequest apiRequest, RequestHandler<MApiRequest, MApiResponse> requestHandler, boolean mayInterrupt) {

    }

    /**
     * Signals a failure reported by MApiService and keeps its response, so fetchObservable can
     * fall back to the cache and exec can pass the response to the handler.
     */
    class MapiException extends Exception {
        MApiResponse response;

        public MapiException(MApiResponse response) {
            this.response = response;
        }
    }

    /**
     * Wraps the callback-based MApiService in an Observable. Each subscription issues one
     * apiService.exec call, so subscribing again repeats the request, and service failures surface
     * as MapiException.
     */
    Observable<MApiResponse> createObservable(final MApiRequest apiRequest) {
        return Observable.create(new Observable.OnSubscribe<MApiResponse>() {
            @Override
            public void call(final Subscriber<? super MApiResponse> subscriber) {
                apiService.exec(apiRequest, new RequestHandler<MApiRequest, MApiResponse>() {
                    @Override
                    public void onSuccess(MApiRequest apiRequest, MApiResponse response) {
                        // Every successful network response whose result is a DPObject is queued
                        // for caching, whatever its cache type, before it is emitted. Other
                        // results are emitted without caching.
                        if (response.result() instanceof DPObject) {
                            cacheHandler.sendMessage(cacheHandler.obtainMessage(0, new CacheResult(toRequest(apiRequest), toResponse(response))));
                        }
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(MApiRequest apiRequest, MApiResponse response) {
                        subscriber.onError(new MapiException(response));
                    }
                });
            }
        });
    }

}
