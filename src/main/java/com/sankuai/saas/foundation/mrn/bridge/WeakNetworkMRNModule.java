/*
 * Exposes weak-network features to React Native JavaScript: request sending, offline-sync tasks, a
 * heartbeat and network-status events. Each promise-based method builds an RxJava 1 chain that
 * looks up a service from BundlePlatform, does the work and ends in a Subscriber that resolves or
 * rejects the JS promise. None of these chains sets a scheduler, so each runs on the thread that
 * calls the method. The two listener pairs share the subscription fields, and their synchronized
 * start/stop methods guard them so that each stream is subscribed at most once. Each event is
 * forwarded to JS through RCTDeviceEventEmitter under one of the two notification names.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.mrn.bridge.bean.SyncArgument;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.network.exception.ResponseError;
import com.sankuai.saas.foundation.weaknet.HeartBeatService;
import com.sankuai.saas.foundation.weaknet.NetSyncService;
import com.sankuai.saas.foundation.weaknet.module.NetSyncTask;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.JsonParser;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

@ReactModule(name = WeakNetworkMRNModule.MODULE_NAME)
public class WeakNetworkMRNModule extends ReactContextBaseJavaModule {
    /**
     * Name JavaScript uses to reach this module, returned by getName.
     */
    public static final String MODULE_NAME = "weakNet";
    /**
     * Event name emitted once for each item from the task-finish stream; JS listeners must use
     * this exact string.
     */
    public static final String TASK_FINISH_NOTIFICATION = "com.sankuai.saas.netsync.sync";
    /**
     * Event name emitted with each Integer network status from the heartbeat service.
     */
    public static final String NETWORK_STATUS_NOTIFICATION = "com.sankuai.saas.netsync.status";

    /**
     * Non-null while sync-finish events are being forwarded. Written only in the synchronized
     * start/stop methods; volatile makes the latest value visible to other threads.
     */
    private volatile Subscription taskSubscription;
    /**
     * Same role as taskSubscription, but for the network-status stream.
     */
    private volatile Subscription statusSubscription;

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Builds the result map for a ResponseError. The message is stored under both "msg" and
     * "message". For example, code 401 with "expired" gives {code: 401, msg: "expired", message:
     * "expired"}.
     */
    private static WritableMap createResult(int code, String message) {
        WritableMap result = Arguments.createMap();
        result.putInt("code", code);
        result.putString("msg", message);
        result.putString("message", message);
        return result;
    }

    /**
     * Runs each element through fastjson JSON.toJSON so beans become JSON maps or arrays that
     * makeNativeArray can take. Order and duplicates are kept. A null list is passed straight to
     * Arguments.makeNativeArray.
     */
    private static NativeArray makeNativeArray(List list) {
        if (list == null) {
            return Arguments.makeNativeArray((List) null);
        }
        List out = new ArrayList();
        for (Object o : list) {
            out.add(JSON.toJSON(o));
        }
        return Arguments.makeNativeArray(out);
    }

    /**
     * The object must serialize to a JSON object, because the result of JSON.toJSON is cast to a
     * Map. A value that serializes to a non-map makes the cast throw ClassCastException.
     */
    private static WritableMap makeNativeMap(Object o) {
        if (o == null) {
            return Arguments.makeNativeMap((Map<String, Object>) null);
        }
        Map<String, Object> map = (Map<String, Object>) JSON.toJSON(o);
        return Arguments.makeNativeMap(map);
    }

    /**
     * Returns null, not an empty list, for a null array; querySyncTask reads null as "no opType
     * filter". Order and duplicates are kept, e.g. [3, 1, 3] gives [3, 1, 3].
     */
    private static List<Integer> parseIntArray(ReadableArray array) {
        if (array == null) {
            return null;
        }
        List<Integer> out = new ArrayList<>();
        for (int i = 0, n = array.size(); i < n; i++) {
            int value = array.getInt(i);
            out.add(value);
        }

        return out;
    }

    /**
     * Sends a request described by params. When the parsed argument has enable set, the request
     * goes through NetSyncService.execute together with the sync descriptor; otherwise it goes
     * straight to ApiService.sendRequest. The response string is parsed into a JSONObject and
     * resolved as a native map.
     */
    @ReactMethod
    public void fetchSync(final ReadableMap params, final Promise promise) {
        Observable.fromCallable(new Callable<SyncArgument>() {
                    @Override
                    public SyncArgument call() throws Exception {
                        // The checks throw inside fromCallable, so a null argument reaches onError
                        // instead of the caller. A null promise then ends silently.
                        Preconditions.requireNonNull(params);
                        Preconditions.requireNonNull(promise);
                        return SyncArgument.parse(params);
                    }
                }).flatMap(new Func1<SyncArgument, Observable<String>>() {
                    @Override
                    public Observable<String> call(SyncArgument data) {
                        if (data.enable) {
                            return BundlePlatform.getService(NetSyncService.class)
                                    .execute(data.path, data.method,
                                            data.header, data.params, data.sync);
                        } else {
                            return BundlePlatform.getService(ApiService.class)
                                    .sendRequest(data.path, data.method,
                                            data.header, data.params);
                        }
                    }
                }).map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String jsonObject) {
                        return JsonParser.parseJsonObject(jsonObject);
                    }
                })
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise == null) {
                            return;
                        }
                        // A ResponseError resolves rather than rejects, so JS receives the server
                        // code and message as an ordinary result built by createResult. Any other
                        // failure rejects with code "-1".
                        if (e instanceof ResponseError) {
                            ResponseError responseError = (ResponseError) e;
                            promise.resolve(createResult(responseError.getCode(), responseError.getMessage()));
                        } else {
                            promise.reject("-1", e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (promise == null) {
                            return;
                        }

                        // A response that JsonParser turns into null is rejected, so the promise
                        // is settled either way.
                        if (jsonObject == null) {
                            promise.reject("-1", "unknown fetch sync result");
                        } else {
                            WritableMap map = Arguments.makeNativeMap(jsonObject);
                            promise.resolve(map);
                        }
                    }
                });

    }

    /**
     * Never rejects. A missing service or any exception resolves false, and a null Boolean also
     * counts as false.
     */
    @ReactMethod
    public void isEnableSync(final Promise promise) {
        Observable.fromCallable(new Callable<NetSyncService>() {
                    @Override
                    public NetSyncService call() {
                        return BundlePlatform.getService(NetSyncService.class);
                    }
                }).map(new Func1<NetSyncService, Boolean>() {
                    @Override
                    public Boolean call(NetSyncService netSyncService) {
                        return netSyncService.enableSync();
                    }
                })
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise == null) {
                            return;
                        }
                        promise.resolve(false);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (promise == null) {
                            return;
                        }
                        promise.resolve(aBoolean != null && aBoolean);
                    }
                });
    }

    /**
     * Lists queued sync tasks for one operator and, optionally, a set of opType values. The
     * matching tasks are converted with makeNativeArray. For example, operator 1001 and opType [1,
     * 2] keep only tasks whose sync.operator is 1001 and whose sync.opType is 1 or 2.
     */
    @ReactMethod
    public void querySyncTask(final ReadableMap params, final Promise promise) {
        Observable.fromCallable(new Callable<NetSyncService>() {
                    @Override
                    public NetSyncService call() {
                        Preconditions.requireNonNull(params);
                        Preconditions.requireNonNull(promise);
                        return BundlePlatform.getService(NetSyncService.class);
                    }
                }).map(new Func1<NetSyncService, List<NetSyncTask>>() {
                    @Override
                    public List<NetSyncTask> call(final NetSyncService netSyncService) {
                        // JS numbers arrive as doubles, so the value is read with getDouble and
                        // truncated to long. Without "operator", the current user id from
                        // AccountService is used.
                        long operator = params.hasKey("operator") ? (long) params.getDouble("operator")
                                : BundlePlatform.getService(AccountService.class).getUserId();
                        List<Integer> opTypes = params.hasKey("opType") ? parseIntArray(params.getArray("opType")) : null;
                        // The filter runs inside NetSyncService with a lambda over the two
                        // effectively final locals. The operator must match exactly, while the
                        // opType test passes for every task when opTypes is null.
                        return netSyncService.filter(task -> (opTypes == null || opTypes.contains(task.sync.opType))
                                && operator == task.sync.operator);
                    }
                })
                .subscribe(new Subscriber<List<NetSyncTask>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise == null) {
                            return;
                        }
                        promise.reject("-1", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(List<NetSyncTask> list) {
                        if (promise == null) {
                            return;
                        }
                        if (list != null) {
                            promise.resolve(makeNativeArray(list));
                        } else {
                            promise.reject("-1", "sync error");
                        }
                    }
                });
    }

    /**
     * Starts the heartbeat after checking that all three params are present. A missing key throws
     * IllegalArgumentException inside doOnNext, which rejects the promise. The promise resolves
     * true only after startHeartBeat returns.
     */
    @ReactMethod
    public void startHeartBeat(final ReadableMap params, final Promise promise) {
        Observable.fromCallable(new Callable<HeartBeatService>() {
                    @Override
                    public HeartBeatService call() {
                        Preconditions.requireNonNull(params);
                        Preconditions.requireNonNull(promise);
                        return BundlePlatform.getService(HeartBeatService.class);
                    }
                }).doOnNext(new Action1<HeartBeatService>() {
                    @Override
                    public void call(HeartBeatService heartBeatService) {
                        if (!params.hasKey("url")) {
                            throw new IllegalArgumentException("url is not set");
                        }
                        String url = params.getString("url");
                        if (!params.hasKey("interval")) {
                            throw new IllegalArgumentException("interval is not set");
                        }
                        int interval = params.getInt("interval");
                        if (!params.hasKey("threshold")) {
                            throw new IllegalArgumentException("threshold is not set");
                        }
                        // The threshold must be sent as a string of digits, e.g. "3000" gives
                        // 3000L. A non-numeric string throws NumberFormatException, which rejects
                        // the promise.
                        long threshold = Long.parseLong(params.getString("threshold"));
                        heartBeatService.startHeartBeat(url, interval, threshold);
                    }
                })
                .subscribe(new Subscriber<HeartBeatService>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise != null) {
                            promise.reject(e);
                        }
                    }

                    @Override
                    public void onNext(HeartBeatService netSyncService) {
                        if (promise != null) {
                            promise.resolve(true);
                        }
                    }
                });
    }

    /**
     * Calling this again is a no-op while a subscription exists. retry() with no count
     * resubscribes from the service lookup after any error, so the stream keeps going and the
     * empty onError below is never reached.
     */
    @ReactMethod
    public synchronized void startListenNetStatus() {
        if (statusSubscription == null) {
            statusSubscription = Observable.fromCallable(new Callable<HeartBeatService>() {
                @Override
                public HeartBeatService call() {
                    return BundlePlatform.getService(HeartBeatService.class);
                }
            }).flatMap(new Func1<HeartBeatService, Observable<Integer>>() {
                @Override
                public Observable<Integer> call(HeartBeatService heartBeatService) {
                    return heartBeatService.observeNetStatus();
                }
            }).retry().subscribe(new Subscriber<Integer>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Integer integer) {
                    // Each status Integer is pushed to JS immediately. Nothing is buffered, so
                    // values emitted while no JS listener is registered are not replayed.
                    getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(NETWORK_STATUS_NOTIFICATION, integer);
                }
            });
        }
    }

    /**
     * Same pattern as startListenNetStatus. Here each finished task is converted with
     * makeNativeMap before it is emitted, and a conversion failure also goes through retry() and
     * resubscribes.
     */
    @ReactMethod
    public synchronized void startListenSyncFinish() {
        if (taskSubscription == null) {
            taskSubscription = Observable.fromCallable(new Callable<NetSyncService>() {
                @Override
                public NetSyncService call() {
                    return BundlePlatform.getService(NetSyncService.class);
                }
            }).flatMap(new Func1<NetSyncService, Observable<?>>() {
                @Override
                public Observable<?> call(NetSyncService netSyncService) {
                    return netSyncService.observeTaskFinish();
                }
            }).map(new Func1<Object, WritableMap>() {
                @Override
                public WritableMap call(Object o) {
                    return makeNativeMap(o);
                }
            }).retry().subscribe(new Subscriber<WritableMap>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(WritableMap task) {
                    getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(TASK_FINISH_NOTIFICATION, task);
                }
            });
        }
    }

    /**
     * Resolves true once stopHeartBeat returns; any exception from the lookup or from the stop
     * rejects the promise.
     */
    @ReactMethod
    public void stopHeartBeat(final Promise promise) {
        Observable.fromCallable(new Callable<HeartBeatService>() {
                    @Override
                    public HeartBeatService call() {
                        Preconditions.requireNonNull(promise);
                        return BundlePlatform.getService(HeartBeatService.class);
                    }
                }).doOnNext(new Action1<HeartBeatService>() {
                    @Override
                    public void call(HeartBeatService heartBeatService) {
                        heartBeatService.stopHeartBeat();
                    }
                })
                .subscribe(new Subscriber<HeartBeatService>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise != null) {
                            promise.reject(e);
                        }
                    }

                    @Override
                    public void onNext(HeartBeatService netSyncService) {
                        if (promise != null) {
                            promise.resolve(true);
                        }
                    }
                });
    }

    /**
     * Unsubscribes and resets the field to null, so a later startListenNetStatus creates a new
     * subscription.
     */
    @ReactMethod
    public synchronized void stopListenNetStatus() {
        if (statusSubscription != null && !statusSubscription.isUnsubscribed()) {
            statusSubscription.unsubscribe();
            statusSubscription = null;
        }
    }

    /**
     * Counterpart of startListenSyncFinish; clearing the field lets the listener be started again.
     */
    @ReactMethod
    public synchronized void stopListenSyncFinish() {
        if (taskSubscription != null && !taskSubscription.isUnsubscribed()) {
            taskSubscription.unsubscribe();
            taskSubscription = null;
        }
    }

    /**
     * Triggers a sync run. "force" defaults to false when absent. The result string is parsed like
     * fetchSync's, but every failure rejects with "-1", including a ResponseError.
     */
    @ReactMethod
    public void sync(final ReadableMap params, final Promise promise) {
        Observable.fromCallable(new Callable<NetSyncService>() {
                    @Override
                    public NetSyncService call() {
                        return BundlePlatform.getService(NetSyncService.class);
                    }
                }).flatMap(new Func1<NetSyncService, Observable<String>>() {
                    @Override
                    public Observable<String> call(NetSyncService netSyncService) {
                        // hasKey is checked first, so getBoolean is called only when "force" is
                        // present.
                        return netSyncService.doSync(params.hasKey("force") && params.getBoolean("force"));
                    }
                }).map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String jsonObject) {
                        return JsonParser.parseJsonObject(jsonObject);
                    }
                })
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise == null) {
                            return;
                        }
                        promise.reject("-1", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (promise == null) {
                            return;
                        }

                        if (jsonObject == null) {
                            promise.reject("-1", "unknown sync result");
                        } else {
                            WritableMap map = Arguments.makeNativeMap(jsonObject);
                            promise.resolve(map);
                        }
                    }
                });
    }

    /**
     * Keeps the context so getReactApplicationContext can reach the JS event emitter later.
     */
    public WeakNetworkMRNModule(ReactApplicationContext context) {
        super(context);
    }
}
