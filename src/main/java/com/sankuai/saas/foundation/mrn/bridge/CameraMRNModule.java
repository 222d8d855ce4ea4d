/*
 * Opens the image service's camera from JavaScript as the "camera" module. It builds the
 * take-image parameters from the JS options, then hands control to the service with a listener.
 * The listener emits upload-progress events to JS and settles the promise with either an uploaded
 * URL or a base64 image.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.foundation.media.ImageService;
import com.sankuai.saas.foundation.media.listener.OnTakeImageListener;
import com.sankuai.saas.foundation.media.parameter.TakeImageParameter;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.framework.BundlePlatform;

@ReactModule(name = CameraMRNModule.MODULE_NAME)
public class CameraMRNModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "camera";

    public CameraMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * The parameters are parsed before the activity check, so they are built even when the call is
     * rejected.
     */
    @ReactMethod
    public void openCamera(ReadableMap readableMap, final Promise promise) {
        final TakeImageParameter parameter = parseTakeImageParameter(readableMap);
        Activity activity = getCurrentActivity();
        // Rejects with code "-2" when there is no current activity or it is finishing, because the
        // camera must be launched from a live activity.
        if (activity == null || activity.isFinishing()) {
            if (promise != null) {
                promise.reject("-2", "页面状态错误");
            }
            return;
        }

        BundlePlatform.getService(ImageService.class).takeImage(activity, parameter, new OnTakeImageListener() {
            // Upload progress is sent as "cameraUploadProgress" events carrying "percent". It is
            // not sent through the promise, which can only be settled once.
            @Override
            public void onUpload(double percent) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putDouble("percent", percent);
                getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("cameraUploadProgress", writableMap);
            }

            // Resolves {imageUrl} when an upload was requested and finished.
            @Override
            public void onUploadCompleted(String url) {
                if (promise != null) {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("imageUrl", url);
                    promise.resolve(writableMap);
                }
            }

            // Resolves {image} with base64 data, presumably the path taken when no upload is done.
            @Override
            public void onBase64Encode(String base64) {
                if (promise != null) {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("image", base64);
                    promise.resolve(writableMap);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The numeric error code is turned into a string, because a promise rejection
                // takes a string code. For example, 3 becomes "3".
                if (promise != null) {
                    promise.reject("" + errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Upload defaults to false. The url and disposition are read only when uploading, and each
     * falls back to a fixed default when empty, the disposition falling back to "picFile". Without
     * upload, both fields are left as TakeImageParameter sets them.
     */
    @NonNull
    private static TakeImageParameter parseTakeImageParameter(ReadableMap readableMap) {
        final TakeImageParameter imageParameter = new TakeImageParameter();
        final SafeReadableMap safeReadableMap = new SafeReadableMap(readableMap);
        final boolean needUpload = safeReadableMap.getBoolean("needUpload", false);
        imageParameter.upload = needUpload;
        if (needUpload) {
            String url = safeReadableMap.getString("url");
            String disposition = safeReadableMap.getString("disposition");
            imageParameter.url =
                StringUtils.getOrDefaultIfEmpty(url, "https://storeapi.example/storemanagement/break/uploadPic");
            imageParameter.disposition = StringUtils.getOrDefaultIfEmpty(disposition, "picFile");
        }

        return imageParameter;
    }
}
