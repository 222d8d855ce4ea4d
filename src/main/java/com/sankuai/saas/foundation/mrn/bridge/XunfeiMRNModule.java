/*
 * React Native bridge that lets JS run speech recognition followed by semantic recognition. JS
 * calls init first, then startRecognizeSemanteme, which asks for microphone permission through
 * AppEventService and only then starts voice recognition on XunfeiService. Every callback is
 * forwarded to JS as a "recognizeSemanteme" device event whose "type" field tells the stage apart.
 * When the full spoken text arrives, it is fed into semantic recognition, and that result becomes
 * the final onSuccess or onError event. The token from the last successful start is kept so
 * stopRecognizeSemanteme can end that session, and destroy releases the service.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.xunfei.XunfeiService;
import com.sankuai.saas.foundation.xunfei.callback.OnSemantemeRecogCallback;
import com.sankuai.saas.foundation.xunfei.callback.OnVoiceRecogCallback;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

@ReactModule(name = XunfeiMRNModule.MODULE_NAME)
public class XunfeiMRNModule extends ReactContextBaseJavaModule {

    /**
     * Returned by getName, so JS reaches this module under this name.
     */
    static final String MODULE_NAME = "xunfei";

    /**
     * Holds the session token for stopRecognizeSemanteme. It starts at -1 and is only replaced by
     * a start that returns something other than -1, so such a start keeps the earlier value.
     */
    private final AtomicInteger tokenRef = new AtomicInteger(-1);

    public XunfeiMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 初始化语音识别
     */
    @ReactMethod
    public void init() {
        XunfeiService xunfeiService = BundlePlatform.getService(XunfeiService.class);
        xunfeiService.init();
    }

    /**
     * 结束语音识别
     */
    @ReactMethod
    public void destroy() {
        XunfeiService xunfeiService = BundlePlatform.getService(XunfeiService.class);
        xunfeiService.destroy();
    }

    /**
     * 开始语义识别
     */
    @ReactMethod
    public void startRecognizeSemanteme() {
        //先获取权限
        AppEventService appEventService = BundlePlatform.getService(AppEventService.class);
        // The pair carries the permission and the rationale text shown to the user. The callback
        // receives a map from permission to its grant result.
        appEventService.requestPermission(Collections.singletonList(new Pair<>(Manifest.permission.RECORD_AUDIO, "语音输入需要使用麦克风权限")), map -> {
            Integer result = map.get(Manifest.permission.RECORD_AUDIO);
            // Recognition starts only on an explicit PERMISSION_GRANTED. Any other result is
            // reported on the same "recognizeSemanteme" channel as an onError event, so JS needs
            // just one listener for the whole flow.
            if (result == PackageManager.PERMISSION_GRANTED) {
                startRecognizeSemantemeInternal();
            } else {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("type", "onError");
                writableMap.putString("errMsg", "没有权限");
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                        emit("recognizeSemanteme", writableMap);
            }
        });

    }

    private void startRecognizeSemantemeInternal() {
        XunfeiService xunfeiService = BundlePlatform.getService(XunfeiService.class);
        // Each callback builds a fresh map with a "type" field plus stage data and emits it under
        // one event name. For example, a volume of 12 arrives in JS as {type: "onVolumeChanged",
        // volume: 12}.
        int token = xunfeiService.startVoiceRecognition(new OnVoiceRecogCallback() {
            @Override
            public void onBeginSpeech() {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("type", "onBeginSpeech");
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                        emit("recognizeSemanteme", writableMap);
            }

            @Override
            public void onEndSpeech() {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("type", "onEndSpeech");
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                        emit("recognizeSemanteme", writableMap);
            }

            @Override
            public void onVolumeChanged(int volume) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("type", "onVolumeChanged");
                writableMap.putInt("volume", volume);
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                        emit("recognizeSemanteme", writableMap);
            }

            @Override
            public void onFullResult(String voiceRecogResult) {
                // Null or empty text is reported as onError, and the semantic step is skipped for
                // it.
                if (TextUtils.isEmpty(voiceRecogResult)) {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("type", "onError");
                    writableMap.putString("errMsg", "语音输入为空");
                    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                            emit("recognizeSemanteme", writableMap);
                } else {
                    // Second stage: the recognised text is passed on. Its success reaches JS as
                    // {type: "onSuccess", result}, and its failure reaches JS as onError with the
                    // service's errMsg.
                    xunfeiService.recognizeSemanteme(voiceRecogResult, new OnSemantemeRecogCallback() {
                        @Override
                        public void onSuccess(String semantemeRecogResult) {
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.putString("type", "onSuccess");
                            writableMap.putString("result", semantemeRecogResult);
                            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                                    emit("recognizeSemanteme", writableMap);
                        }

                        @Override
                        public void onFail(String errMsg, @Nullable Throwable e) {
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.putString("type", "onError");
                            writableMap.putString("errMsg", errMsg);
                            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                                    emit("recognizeSemanteme", writableMap);
                        }
                    });
                }
            }

            @Override
            public void onError(String errMsg, @Nullable Throwable e) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("type", "onError");
                writableMap.putString("errMsg", errMsg);
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                        emit("recognizeSemanteme", writableMap);
            }
        });
        // Keeps the earlier token when this start returned -1.
        if (token != -1) {
            tokenRef.set(token);
        }
    }

    /**
     * 停止语义识别
     */
    @ReactMethod
    public void stopRecognizeSemanteme() {
        XunfeiService xunfeiService = BundlePlatform.getService(XunfeiService.class);
        // Stops whichever session token was stored last. If no start has stored one, -1 is passed.
        xunfeiService.stopVoiceRecognition(tokenRef.get());
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
