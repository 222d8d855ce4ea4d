/*
 * React Native module named "xunfei" that turns speech into a semantic result for JavaScript. A
 * start call first asks for microphone privacy permission, then starts voice recognition through
 * XunfeiService. The module forwards each recognition callback to JavaScript as a
 * "recognizeSemanteme" device event whose "type" field tells events apart. A non-empty final
 * transcript goes on to semantic recognition, and that outcome is emitted on the same event name.
 * The token from the last successful start is kept in tokenRef so the stop call can target it, and
 * init and destroy pass straight through to the service.
 */
package com.sankuai.saas.foundation.xunfei;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.permission.PrivacyPermissionBean;
import com.sankuai.saas.foundation.xunfei.callback.OnSemantemeRecogCallback;
import com.sankuai.saas.foundation.xunfei.callback.OnVoiceRecogCallback;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 讯飞能力MRN Module
 */
@ReactModule(name = XunfeiMRNModule.MODULE_NAME)
public class XunfeiMRNModule extends ReactContextBaseJavaModule {

    static final String MODULE_NAME = "xunfei";

    /**
     * Starts at -1 and is overwritten only by a successful start. A stop before any successful
     * start therefore passes -1 to the service.
     */
    private final AtomicInteger tokenRef = new AtomicInteger(-1);

    public XunfeiMRNModule(@NonNull final ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void startRecognizeSemanteme() {
        // The permission is requested with the label "Microphone" and a rationale saying voice
        // input needs microphone access.
        final PrivacyPermissionBean permissionBean = PrivacyPermissionBean.create("Microphone", "PRIVACY_TOKEN_PLACEHOLDER", "语音输入需要使用麦克风权限");

        BundlePlatform.getService(AppEventService.class).requestPrivacyPermission(permissionBean, granted -> {
            if (granted) {
                startRecognizeSemantemeInternal();
            } else {
                // When permission is denied, no recognition starts and tokenRef is untouched.
                // JavaScript receives an onError event whose errMsg means "no permission".
                final WritableMap params = Arguments.createMap();
                params.putString("type", "onError");
                params.putString("errMsg", "没有权限");

                getReactApplicationContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("recognizeSemanteme", params);
            }
        });
    }

    private void startRecognizeSemantemeInternal() {
        final XunfeiService xunfeiService = BundlePlatform.getService(XunfeiService.class);
        // The token is returned synchronously, while the callbacks below may arrive later.
        final int token = xunfeiService.startVoiceRecognition(new OnVoiceRecogCallback() {
            @Override
            public void onBeginSpeech() {
                final WritableMap params = Arguments.createMap();
                params.putString("type", "onBeginSpeech");

                getReactApplicationContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("recognizeSemanteme", params);
            }

            @Override
            public void onEndSpeech() {
                final WritableMap params = Arguments.createMap();
                params.putString("type", "onEndSpeech");

                getReactApplicationContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("recognizeSemanteme", params);
            }

            @Override
            public void onFullResult(@NonNull final String semanteme) {
                // An empty transcript is reported as onError ("voice input is empty"), and
                // semantic recognition is skipped.
                if (TextUtils.isEmpty(semanteme)) {
                    final WritableMap params = Arguments.createMap();
                    params.putString("type", "onError");
                    params.putString("errMsg", "语音输入为空");

                    getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("recognizeSemanteme", params);
                } else {
                    // The second stage runs inside the first one's callback, so a single start can
                    // produce either onSuccess with "result" or onError from either stage.
                    xunfeiService.recognizeSemanteme(semanteme, new OnSemantemeRecogCallback() {
                        @Override
                        public void onSuccess(@NonNull final String result) {
                            final WritableMap params = Arguments.createMap();
                            params.putString("type", "onSuccess");
                            params.putString("result", result);

                            getReactApplicationContext()
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("recognizeSemanteme", params);
                        }

                        @Override
                        public void onFail(@NonNull final String errMsg, @Nullable final Throwable throwable) {
                            // Only errMsg reaches JavaScript, and the throwable is dropped.
                            final WritableMap params = Arguments.createMap();
                            params.putString("type", "onError");
                            params.putString("errMsg", errMsg);

                            getReactApplicationContext()
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("recognizeSemanteme", params);
                        }
                    });
                }
            }

            @Override
            public void onError(@NonNull final String errMsg, @Nullable final Throwable throwable) {
                final WritableMap params = Arguments.createMap();
                params.putString("type", "onError");
                params.putString("errMsg", errMsg);

                getReactApplicationContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("recognizeSemanteme", params);
            }

            @Override
            public void onVolumeChanged(final int volume) {
                final WritableMap params = Arguments.createMap();
                params.putString("type", "onVolumeChanged");
                params.putInt("volume", volume);

                getReactApplicationContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("recognizeSemanteme", params);
            }
        });

        // A failed start returns -1 and keeps the previous token. For example, after a start that
        // returned 5 and a later start that returned -1, a stop call still passes 5.
        if (token != -1) {
            tokenRef.set(token);
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void stopRecognizeSemanteme() {
        // Reads the stored token without clearing it, so repeated stops pass the same value.
        BundlePlatform.getService(XunfeiService.class).stopVoiceRecognition(tokenRef.get());
    }

    @ReactMethod
    public void init() {
        BundlePlatform.getService(XunfeiService.class).init();
    }

    @ReactMethod
    public void destroy() {
        BundlePlatform.getService(XunfeiService.class).destroy();
    }
}
