/*
 * Handles page navigation for debugging on behalf of JavaScript: it loads a debug config from a
 * local server and jumps to a URL inside a container activity class, opens an MRN page in such a
 * container, and finishes activities. Container classes are loaded by name through ReflectUtil,
 * relative to the current activity's class, and the work is then handed to MRNDebugUtils. Every
 * method settles its Promise, and no state is kept between calls.
 */
package com.meituan.android.mrn.debug.module;

import android.app.Activity;

import com.facebook.common.logging.FLog;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.mrn.debug.MRNDebugUtils;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.ReflectUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MRNDevModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "MRNDevModule";

    public MRNDevModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Requires a current activity. The catch order matters: JSONException maps to
     * LOCAL_SERVER_RESPONSE_ERROR and IOException to CONNECTION_EXCEPTION, and both must come
     * before the Throwable clause. Anything else rejects with the raw error and is logged through
     * FLog. On success the server's JSON is resolved as a map.
     */
    @ReactMethod
    public void jumpByUrlWithGivenContainer(String containerClassName,
                                            String url,
                                            ReadableMap extras,
                                            final Promise promise) {
        try {
            Activity activity = getCurrentActivity();
            if (activity == null) {
                promise.reject("WRONG_ARGUMENT", "Current activity can't be null!");
                return;
            }
            Class containerClass = ReflectUtil.loadClass(containerClassName, activity.getClass());
            JSONObject result = MRNDebugUtils.loadDebugConfigFromServer(
                    activity,
                    containerClass,
                    url,
                    ConversionUtil.toMap(extras));
            promise.resolve(ConversionUtil.jsonToWritableMap(result));

        } catch (JSONException e) {
            promise.reject("LOCAL_SERVER_RESPONSE_ERROR", "本地server返回数据异常");
        } catch (IOException e) {
            promise.reject("CONNECTION_EXCEPTION", "连接异常,请确保手机和电脑在同一网段");
        } catch (Throwable e) {
            promise.reject(e);
            FLog.e(MODULE_NAME, "jumpByUrl() throw a Exception", e);
        }
    }

    /**
     * Finishes the current activity of the React context registered for bundleName, but only if
     * the manager, its context and that activity are all non-null. Resolves true even when nothing
     * was closed.
     */
    @ReactMethod
    public void closePage(String bundleName, final Promise promise) {
        try {
            final ReactInstanceManager manager = DeveloperSettingsModule.getReactInstanceManager(bundleName);
            if (manager != null
                    && manager.getCurrentReactContext() != null
                    && manager.getCurrentReactContext().getCurrentActivity() != null) {
                manager.getCurrentReactContext().getCurrentActivity().finish();
            }
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Skips finish() when the activity is already finishing, and resolves true either way.
     */
    @ReactMethod
    public void closeMyself(final Promise promise) {
        try {
            final Activity activity = getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Requires a current activity, but param is converted before that check. A null param passes
     * null props.
     */
    @ReactMethod
    public void openMRNPageWithGivenContainer(String containerClassName,
                                              String bundleName,
                                              String bundleVersion,
                                              String componentName,
                                              ReadableMap param,
                                              final Promise promise) {
        try {
            Map<String, String> props = null;
            if (param != null) {
                props = new HashMap<String, String>();
                for (Map.Entry<String, Object> entry : ConversionUtil.toMap(param).entrySet()) {
                    Object value = entry.getValue();
                    // Every value is flattened to text: null becomes "", and nested maps or arrays
                    // become their toString form.
                    String valueStr = value != null ? entry.getValue().toString() : "";
                    props.put(entry.getKey(), valueStr);
                }
            }

            Activity activity = getCurrentActivity();
            if (activity == null) {
                promise.reject("WRONG_ARGUMENT", "Current activity can't be null!");
                return;
            }
            Class containerClass = ReflectUtil.loadClass(containerClassName, activity.getClass());
            MRNDebugUtils.openMRNPage(activity, containerClass, bundleName, bundleVersion, componentName, props);
            promise.resolve(true);

        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }
}
