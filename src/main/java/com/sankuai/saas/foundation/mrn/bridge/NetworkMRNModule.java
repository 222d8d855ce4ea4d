/*
 * Bridges JavaScript network calls to ApiService. fetch parses a FetchParameter, passes it through
 * GrayStrategyManager.makeGray, sends the request and resolves the response JSON as a native map.
 * upload sends only the first file of an UploadParameter, emits progress events to JS while it
 * runs, and resolves the final response body. getNetworkStatus reports tunnel state from NVGlobal
 * synchronously.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.dianping.nvnetwork.NVGlobal;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sankuai.saas.foundation.boot.gray.GrayStrategyManager;
import com.sankuai.saas.foundation.mrn.bridge.bean.FetchParameter;
import com.sankuai.saas.foundation.mrn.bridge.bean.UploadParameter;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.network.exception.ResponseError;
import com.sankuai.saas.foundation.network.model.UploadResult;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.JsonParser;
import com.sankuai.saas.framework.utils.Preconditions;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

@ReactModule(name = NetworkMRNModule.MODULE_NAME)
public class NetworkMRNModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "request";


    public NetworkMRNModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void fetch(ReadableMap map, Promise promise) {
        // No scheduler is set, so parsing runs on the thread that called fetch; a null map or
        // promise becomes an error in the stream instead of an exception.
        Observable.fromCallable(() -> {
                    Preconditions.requireNonNull(map);
                    Preconditions.requireNonNull(promise);
                    return FetchParameter.parse(new SafeReadableMap(map));
                }).flatMap(parameter -> {
                    // makeGray returns an Observable of the parameter, and the request is sent
                    // with whatever parameter it emits.
                    return GrayStrategyManager.getInstance().makeGray(parameter, getReactApplicationContext());
                })
                .flatMap(fetchParameter -> {
                    return BundlePlatform
                            .getService(ApiService.class)
                            .sendRequest(fetchParameter.path, fetchParameter.method, fetchParameter.header, fetchParameter.params);
                })
                .map(JsonParser::parseJsonObject)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise == null) {
                            return;
                        }
                        // A ResponseError's numeric code becomes the rejection code as text, e.g.
                        // 401 gives "401"; any other failure rejects with "-2".
                        if (e instanceof ResponseError) {
                            ResponseError responseError = (ResponseError) e;
                            promise.reject(responseError.getCode() + "", responseError.getMessage(), responseError);
                        } else {
                            promise.reject("-2", e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onNext(JSONObject resultJObj) {
                        if (promise != null) {
                            // A null parsed body resolves with null rather than rejecting.
                            promise.resolve(resultJObj == null ? null : Arguments.makeNativeMap(resultJObj));
                        }
                    }
                });
    }

    @ReactMethod
    public void getNetworkStatus(ReadableMap map, Promise promise) {
        JSONObject jsonObject = new JSONObject();
        // The three NVGlobal values go to JS under these keys in one map.
        jsonObject.put("tunnelStatus", NVGlobal.tunnelStatus());
        jsonObject.put("sharkTunnelStatus", NVGlobal.sharkTunnelStatus());
        jsonObject.put("tunnelBestConnRtt", NVGlobal.tunnelBestConnRtt());
        promise.resolve(Arguments.makeNativeMap(jsonObject));
    }

    @ReactMethod
    public void upload(ReadableMap map, Promise promise) {
        Observable.fromCallable(() -> {
                    Preconditions.requireNonNull(map);
                    Preconditions.requireNonNull(promise);
                    return UploadParameter.parse(map);
                })
                .flatMap((parameter) -> {
                    // At least one file is required; only the first one is uploaded and any
                    // further entries are ignored.
                    Preconditions.requireNonEmptyCollection(parameter.files, "the files must be not null");
                    UploadParameter.UploadFile uploadFile = parameter.files.get(0);
                    String path = "";
                    Uri uri = Uri.parse(uploadFile.fileUrl);
                    if (uri != null) {
                        path = uri.getPath();
                    }
                    Preconditions.requireNonEmptyWithMessage(path, "the fileUrl must be not null");
                    return BundlePlatform
                            .getService(ApiService.class)
                            .uploadFile(parameter.path, parameter.header, new File(path), uploadFile.contentType, uploadFile.name);
                }).filter((UploadResult uploadResult) -> {
                    // A null responseBody marks a progress update: percent is transferred divided
                    // by fileSize, e.g. 512 of 2048 gives 0.25. It is emitted as
                    // UPLOAD_PROGRESS_EVENT_NAME and filtered out, so only the final result
                    // reaches the subscriber.
                    if (uploadResult.responseBody == null) {
                        double percent = (double)uploadResult.transferred / uploadResult.fileSize;
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putDouble("percent", percent);
                        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("UPLOAD_PROGRESS_EVENT_NAME", writableMap);
                        return false;
                    }
                    return true;
                })
                .map((UploadResult uploadResult) -> JsonParser.parseJsonObject(uploadResult.responseBody == null ? null : uploadResult.responseBody.string())).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise == null) {
                            return;
                        }
                        // Unlike fetch, a ResponseError resolves with a code and message map
                        // instead of rejecting; only other failures reject, with "-1".
                        if (e instanceof ResponseError) {
                            ResponseError responseError = (ResponseError) e;
                            promise.resolve(createResult(responseError.getCode(), responseError.getMessage()));
                        } else {
                            promise.reject("-1", e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onNext(JSONObject resultJObj) {
                        if (promise == null) {
                            return;
                        }
                        if (resultJObj == null) {
                            // A body that parses to null rejects, whereas fetch resolves null in
                            // that case.
                            promise.reject("-1","unknown exception");
                        } else {
                            promise.resolve(Arguments.makeNativeMap(resultJObj));
                        }
                    }


                });
    }

    /**
     * The message is written under both "msg" and "message", so JS can read either key.
     */
    private static WritableMap createResult(int code, String msg) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("code", code);
        writableMap.putString("msg", msg);
        writableMap.putString("message", msg);
        return writableMap;
    }
}
