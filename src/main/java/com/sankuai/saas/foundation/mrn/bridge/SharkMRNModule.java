/*
 * Bridges a push service to JavaScript. JS calls subscribe or unSubscribe with a map listing
 * commands, and each non-empty command is registered or unregistered with SharkPushService, with
 * this module as the callback, on a background scheduler. Pushes arriving in onReceive are decoded
 * to text and emitted to JS as a device event carrying cmd and data, under the event name from
 * Constants. Failures in any step are logged and reported rather than returned to JS, since none
 * of the methods takes a promise.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.mrn.bridge.bean.SharkCmdsBean;
import com.sankuai.saas.foundation.mrn.util.Constants;
import com.sankuai.saas.foundation.push.SharkPushService;
import com.sankuai.saas.foundation.push.callback.SharkPushCallback;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;

import rx.Observable;
import rx.functions.Actions;

@ReactModule(name = SharkMRNModule.NAME)
public final class SharkMRNModule extends ReactContextBaseJavaModule implements SharkPushCallback {


    /**
     * Module name seen by JS; the annotation refers to it too.
     */
    static final String NAME = "sharkpush";

    private static final String TAG = "SharkMRNModule";

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Runs synchronously on the thread that delivers the push, since no scheduler is set. The
     * bytes are decoded with the platform default charset. An empty event name or any thrown
     * exception sends the push to the error handler, and nothing is emitted.
     */
    @Override
    public void onReceive(String cmd, byte[] resp) {
        Observable.fromCallable(() -> {
                    Preconditions.requireNonEmptyWithMessage(Constants.SHARK_BROADCAST_ACTION_NAME, "the broadcast action of shark picasso bridge shouldn't be empty");
                    String data = new String(resp);

                    SaLogger.debug("mrn", "shark push receive message from command:" + cmd + ", with data:" + data);

                    return data;
                }).map(data -> {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("cmd", cmd);
                    writableMap.putString("data", data);

                    return writableMap;
                })
                .doOnNext(writableMap -> getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(Constants.SHARK_BROADCAST_ACTION_NAME, writableMap))
                .subscribe(Actions.empty(), throwable -> {
                    SaLogger.debugWithThrowable("mrn", "receive Fail with:", throwable);
                    CodeLogger.reportError("mrn", TAG, "receive Fail", throwable);
                });
    }

    /**
     * Push errors go only to error reporting; nothing is sent to JS.
     */
    @Override
    public void onError(String cmd, int errorCode, String errorMsg) {
        CodeLogger.reportError("mrn", TAG, "shark push command:" + cmd + " throws error code:" + errorCode + "  errorMsg:" + errorMsg, null);
    }

    public SharkMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Drops the whole request when the device uuid is empty or the command list is empty,
     * reporting each case. Empty commands are reported and skipped one by one. An exception while
     * registering one command ends the stream, so later commands in the same call are not
     * registered.
     */
    @ReactMethod
    public void subscribe(ReadableMap argument) {
        Observable.fromCallable(() -> SharkCmdsBean.parseSharkCmdsBean(argument))
                .filter((sharkCmdsBean) -> {
                    if (TextUtils.isEmpty(SaContext.getUuidAndReportIfEmpty())) {
                        CodeLogger.reportError("mrn", TAG, "uuid_empty", null);
                        return false;
                    }

                    if (sharkCmdsBean.cmds.size() == 0) {
                        CodeLogger.reportError("mrn", TAG, "subscribe_parameter_empty.", null);
                        return false;
                    }

                    return true;
                })
                .flatMap(sharkCmdsBean -> Observable.from(sharkCmdsBean.cmds))
                .filter(cmd -> {
                    if (TextUtils.isEmpty(cmd)) {
                        CodeLogger.reportError("mrn", TAG, "empty_cmd", null);
                        return false;
                    }

                    return true;
                })
                .doOnNext(cmd -> BundlePlatform.getService(SharkPushService.class).subscribe(cmd, SharkMRNModule.this))
                .subscribeOn(PosSchedulers.getSingleScheduler())
                .subscribe(Actions.empty(), throwable -> {
                    SaLogger.debugWithThrowable("mrn", "subscribe Fail with:", throwable);
                    CodeLogger.reportError("mrn", TAG, "subscribe Fail", throwable);
                });

    }

    /**
     * Mirrors subscribe, but skips the uuid check and drops empty commands without reporting them.
     */
    @ReactMethod
    public void unSubscribe(ReadableMap argument) {
        Observable.fromCallable(() -> SharkCmdsBean.parseSharkCmdsBean(argument))
                .filter((sharkCmdsBean) -> {
                    if (sharkCmdsBean.cmds.size() == 0) {
                        CodeLogger.reportError("mrn", TAG, "unsubscribe parameter empty.", null);
                        return false;
                    }

                    return true;
                })
                .flatMap(sharkCmdsBean -> Observable.from(sharkCmdsBean.cmds))
                .filter(cmd -> !TextUtils.isEmpty(cmd))
                .doOnNext(cmd -> BundlePlatform.getService(SharkPushService.class).unsubscribe(cmd, SharkMRNModule.this))
                .subscribeOn(PosSchedulers.getSingleScheduler())
                .subscribe(Actions.empty(), throwable -> {
                    SaLogger.debugWithThrowable("mrn", "unsubscribe Fail with:", throwable);
                    CodeLogger.reportError("mrn", TAG, "unsubscribe Fail", throwable);
                });
    }
}
