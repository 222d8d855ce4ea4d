/*
 * Exposes the offline work system to React Native JavaScript: submitting work, querying chain and
 * work state, retrying, deleting, and pushing state changes as device events. Most promise methods
 * build an RxJava chain that first runs enableCheck, then optional argument validation, then one
 * OfflineManager call, and route any error through handleError, which turns it into a numeric
 * promise rejection code. Two optional listeners keep long-lived subscriptions to the manager's
 * state streams and re-emit each change to JavaScript. startChainStateListen and
 * startWorkStateListen open them, the matching remove methods close them, and
 * onCatalystInstanceDestroy closes both when the bridge goes away.
 */
package com.sankuai.saas.foundation.offline.mrn;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.foundation.offline.framework.OfflineManager;
import com.sankuai.saas.foundation.offline.framework.exception.OfflineException;
import com.sankuai.saas.foundation.offline.framework.model.OfflineWork;
import com.sankuai.saas.foundation.offline.framework.util.Converter;
import com.sankuai.saas.foundation.offline.framework.util.OfflineLogger;
import com.sankuai.saas.foundation.offline.framework.util.WorkDatabaseHelper;
import com.sankuai.saas.foundation.offline.mrn.model.ChainState;
import com.sankuai.saas.foundation.offline.mrn.model.WorkState;
import com.sankuai.saas.foundation.offline.workmanager.Logger;
import com.sankuai.saas.foundation.offline.workmanager.WorkInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class OfflineMRNModule extends ReactContextBaseJavaModule {

    private static final String TAG = "OfflineMRNModule";

    /**
     * Shared by all methods; errors from validation, availability checks and event delivery are
     * logged here before the promise is rejected or the event is dropped.
     */
    private final Logger mLogger = new OfflineLogger();
    private final OfflineManager offlineManager = OfflineManager.getInstance();

    /**
     * Null means no chain-state listener is active; startChainStateListen does nothing while this
     * holds a subscription, so repeated calls from JavaScript do not register duplicate listeners.
     */
    private volatile Subscription chainSubscription;
    /**
     * Same role as chainSubscription, for the work-state stream.
     */
    private volatile Subscription workSubscription;

    public OfflineMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Copies each element with getString in index order into a presized list, so a bridge array
     * ["a","b"] becomes a Java list of the same two strings.
     */
    private List<String> convertReadableArrayToList(ReadableArray readableArray) {
        List<String> list = new ArrayList<>(readableArray.size());
        for (int i = 0; i < readableArray.size(); i++) {
            list.add(readableArray.getString(i));
        }
        return list;
    }

    /**
     * Shared body of the two forceDelete methods: state picks which tasks of each chain are
     * deleted, and the promise resolves to a single boolean for the whole batch.
     */
    private void deleteTasksWithChainIds(ReadableArray chainArr, WorkInfo.State state, Promise promise) {
        if (chainArr == null || chainArr.size() == 0) {
            promise.reject(String.valueOf(10002), "Invalid chainArr");
            return;
        }
        // Availability is checked only after the array is known to be non-empty, so an empty array
        // is rejected with 10002 even when the system is unavailable.
        enableCheck()
                .flatMap(aBoolean -> {
                    List<Observable<Boolean>> observableList = new ArrayList<>();
                    for (int i = 0; i < chainArr.size(); i++) {
                        String chainId = chainArr.getString(i);
                        // Blank or null entries are skipped rather than failing the call; for
                        // ["a", "", "b"] only two deletions are started.
                        if (!TextUtils.isEmpty(chainId)) {
                            observableList.add(offlineManager.deleteChainWithState(chainId, state));
                        }
                    }
                    // Reached when every entry was blank, for example ["", ""], so the caller gets
                    // an error instead of a vacuous true.
                    if (observableList.isEmpty()) {
                        mLogger.error(TAG, "param invalidate, no valid chainId found");
                        return Observable.error(new IllegalArgumentException(
                                "10002: param invalidate, no valid chainId found"));
                    }
                    // all resolves true only if every deletion emits true, and emits false as soon
                    // as one emits false; an error from any deletion reaches handleError instead.
                    return Observable.merge(observableList).all(aBoolean1 -> aBoolean1);
                })
                .subscribe(
                        promise::resolve,
                        throwable -> handleError("deleteTasksWithChainIds", throwable, promise)
                );
    }

    /**
     * Returns a one-item Observable rather than a boolean so callers can start their flatMap chain
     * from it; the emitted value is never used, only whether it is an error.
     */
    private Observable<Boolean> enableCheck() {
        boolean available = OfflineManager.getInstance().isOfflineSystemAvailable();
        if (!available) {
            final String logMsg = "system not available, not initialized or disabled";
            mLogger.error(TAG, logMsg);
            return Observable.error(new IllegalStateException(
                    "50001: " + logMsg));
        }
        return Observable.just(Boolean.TRUE);
    }

    /**
     * Only OfflineException carries its own code; any other throwable, including the
     * IllegalArgumentException values built in this class, is rejected with 9999 while its "10002:
     * ..." or "50001: ..." prefix stays in the message text.
     */
    private void handleError(String operation, Throwable error, Promise promise) {
        mLogger.error(TAG, operation + " error", error);
        int code;
        if (error instanceof OfflineException) {
            code = ((OfflineException) error).code;
        } else {
            code = 9999;
        }
        promise.reject(String.valueOf(code), error.getMessage());
    }

    /**
     * Called for each item of the chain-state stream; events are sent only while the bridge has an
     * active instance, so changes arriving after teardown are silently dropped.
     */
    private void sendChainStateEvent(ChainState state) {
        ReactContext reactContext = getReactApplicationContext();
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            try {
                WritableMap params = Arguments.createMap();
                params.putString("chainId", state.chainId);
                params.putInt("state", state.state);
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("offline_chain_state_changed", params);
            } catch (Exception e) {
                mLogger.error(TAG, "Error sending chain state event", e);
            }
        }
    }

    /**
     * Same delivery rules as sendChainStateEvent; failedResponse is added to the event only when
     * it is non-empty, so JavaScript sees the key missing rather than empty.
     */
    private void sendWorkStateEvent(WorkState state) {
        ReactContext reactContext = getReactApplicationContext();
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            try {
                WritableMap params = Arguments.createMap();
                params.putString("chainId", state.chainId);
                params.putInt("state", state.state);
                params.putString("workId", state.workId);
                if (!TextUtils.isEmpty(state.failedResponse)) {
                    params.putString("failedResponse", state.failedResponse);
                }
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("offline_work_state_changed", params);
            } catch (Exception e) {
                mLogger.error(TAG, "Error sending work state event", e);
            }
        }
    }

    /**
     * Clears the field after unsubscribing so a later startChainStateListen can subscribe again.
     */
    private void unsubscribeChain() {
        if (chainSubscription != null && !chainSubscription.isUnsubscribed()) {
            chainSubscription.unsubscribe();
            chainSubscription = null;
        }
    }

    private void unsubscribeWork() {
        if (workSubscription != null && !workSubscription.isUnsubscribed()) {
            workSubscription.unsubscribe();
            workSubscription = null;
        }
    }

    /**
     * A null chainId counts as empty here, so a missing "chainId" key in the JavaScript params is
     * reported as invalid input.
     */
    private Observable<Boolean> validateChainId(String chainId) {
        if (TextUtils.isEmpty(chainId)) {
            final String logMsg = "param invalidate， chainId is empty";
            mLogger.error(TAG, logMsg);
            return Observable.error(new IllegalArgumentException(
                    "10002: " + logMsg));
        }
        return Observable.just(Boolean.TRUE);
    }

    @ReactMethod
    public void cleanDatabase(Promise promise) {
        enableCheck()
                .flatMap(aBoolean -> offlineManager.cleanDatabase())
                .subscribe(
                        promise::resolve,
                        throwable -> handleError("cleanDatabase", throwable, promise)
                );
    }

    @ReactMethod
    public void copyAndGetLocalDBPath(Promise promise) {
        // The copy runs on the database scheduler, off the bridge thread; unlike the other methods
        // it skips enableCheck and handleError, so it works while the system is unavailable and
        // rejects with a fixed code string.
        Observable.fromCallable(() -> WorkDatabaseHelper.copyDatabaseToExternalStorage(getReactApplicationContext()))
                .subscribeOn(PosSchedulers.getDbScheduler())
                .subscribe(promise::resolve,
                        throwable -> promise.reject("copyAndGetLocalDBPath error", throwable));
    }

    @ReactMethod
    public void deleteChain(ReadableMap paramsMap, Promise promise) {

        String chainId = paramsMap.getString("chainId");
        // Order matters: an unavailable system is reported before a bad chainId, and the manager
        // is called only after both checks emit.
        enableCheck()
                .flatMap(aBoolean -> validateChainId(chainId))
                .flatMap(aBoolean -> offlineManager.deleteChain(chainId))
                .subscribe(
                        promise::resolve,
                        throwable -> handleError("deleteChain", throwable, promise)
                );
    }

    @ReactMethod
    public void getChainState(ReadableMap params, Promise promise) {
        String chainId = params.getString("chainId");
        enableCheck()
                .flatMap(aBoolean -> validateChainId(chainId))
                .flatMap(aBoolean -> offlineManager.getChainState(chainId))
                .subscribe(
                        promise::resolve,
                        throwable -> handleError("getChainState", throwable, promise)
                );
    }

    @ReactMethod
    public void getWorkInfosByChainIds(ReadableMap params, Promise promise) {

        ReadableArray readableArray = params.getArray("chainIds");

        if (readableArray == null || readableArray.size() == 0) {
            promise.reject(String.valueOf(10002), "Invalid chainIds");
            return;
        }

        // Converted before enableCheck so the list is captured from the bridge array on the
        // calling thread; blank entries are passed to the manager unchanged.
        List<String> chainIdList = convertReadableArrayToList(readableArray);

        enableCheck()
                .flatMap(aBoolean -> offlineManager.getWorkInfos(chainIdList))
                .subscribe(
                        promise::resolve,
                        throwable -> handleError("getWorkInfo", throwable, promise)
                );
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Both listeners are closed here so the singleton manager's streams stop calling this
        // module and emitting into a destroyed bridge.
        super.onCatalystInstanceDestroy();
        unsubscribeChain();
        unsubscribeWork();
    }

    @ReactMethod
    public void retryChain(ReadableMap params, Promise promise) {
        String chainId = params.getString("chainId");
        enableCheck()
                .flatMap(aBoolean -> validateChainId(chainId))
                .flatMap(aBoolean -> offlineManager.chainRetry(chainId))
                .subscribe(
                        promise::resolve,
                        throwable -> handleError("retryChain", throwable, promise)
                );
    }

    @ReactMethod
    public void retryChainWork(ReadableMap params, Promise promise) {

        String chainId = params.getString("chainId");
        String workId = params.getString("workId");

        enableCheck()
                .flatMap(aBoolean -> {
                    // Both ids must be non-empty; this error has no numeric prefix and reaches
                    // handleError as code 9999.
                    if (TextUtils.isEmpty(chainId) || TextUtils.isEmpty(workId)) {
                        return Observable.error(new IllegalArgumentException("Invalid chainId or workId"));
                    }
                    return Observable.just(Boolean.TRUE);
                })
                .flatMap(aBoolean -> offlineManager.workRetry(chainId, workId))
                .subscribe(
                        promise::resolve,
                        throwable -> handleError("retryChainTask", throwable, promise)
                );
    }

    @ReactMethod
    public void startChainStateListen() {
        // The check-then-assign is not atomic, so it only prevents duplicates when calls arrive
        // one after another, as they do from the bridge's module thread.
        if (chainSubscription == null) {
            chainSubscription = offlineManager.observeChainStateChanges()
                    .subscribe(
                            this::sendChainStateEvent,
                            error -> mLogger.error(TAG, "Chain state observation error", error)
                    );
        }
    }

    @ReactMethod
    public void startWorkStateListen() {
        if (workSubscription == null) {
            workSubscription = offlineManager.observeWorkStateChanges()
                    .subscribe(
                            this::sendWorkStateEvent,
                            error -> mLogger.error(TAG, "Work state observation error", error)
                    );
        }
    }

    @ReactMethod
    public void submitOfflineWork(ReadableMap params, Promise promise) {

        // Each stage runs only if the previous one emitted: availability, then conversion, then
        // the validity check, then processing.
        enableCheck()
                .flatMap(aBoolean -> Observable.fromCallable(() -> {
                    // 将RN参数转换为内部参数
                    return Converter.parse(new SafeReadableMap(params));
                }))
                .flatMap(offlineWork -> {
                    // Invalid parsed work is rejected before it reaches the manager, so
                    // processOfflineWork only sees work that passed isValid.
                    if (!offlineWork.isValid()) {
                        return Observable.error(new IllegalArgumentException("Invalid offline work parameters"));
                    }
                    return offlineManager.processOfflineWork(offlineWork);
                })
                .subscribe(
                        work -> promise.resolve(Arguments.makeNativeMap(work.getDefaultResponse())),
                        throwable -> handleError("doWork", throwable, promise)
                );
    }

    @ReactMethod
    public void forceDeleteFailedTasksWithChainIds(ReadableArray chainArr, Promise promise) {
        deleteTasksWithChainIds(chainArr, WorkInfo.State.FAILED, promise);
    }

    @ReactMethod
    public void forceDeleteSuccessTasksWithChainIds(ReadableArray chainArr, Promise promise) {
        deleteTasksWithChainIds(chainArr, WorkInfo.State.SUCCEEDED, promise);
    }

    @NonNull
    @Override
    public String getName() {
        // JavaScript reaches this module under this exact name, so changing it breaks every caller
        // on the JavaScript side.
        return "OfflineMRNModule";
    }

    @ReactMethod
    public void isOfflineSystemAvailable(Promise promise) {
        // Resolves the flag directly with no Rx chain, so it never rejects and JavaScript can call
        // it before any other method to decide whether the rest will work.
        boolean available = OfflineManager.getInstance().isOfflineSystemAvailable();
        promise.resolve(available);
    }

    @ReactMethod
    public void removeChainStateListen() {
        // Safe to call when no listener is active; unsubscribeChain then does nothing.
        unsubscribeChain();
    }

    @ReactMethod
    public void removeWorkStateListen() {
        unsubscribeWork();
    }
}
