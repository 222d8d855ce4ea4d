/*
 * JS error reports arrive through two bridge methods that share one path. The message and
 * formatted stack are joined into one text, which goes to the React Native log and to JsErrorTemp.
 * It is then sent through Babel, tagged MRNJSError on the prism-report-mrn channel, with labels
 * for bundle, fatality, message and dev-support state.
 */
package com.meituan.android.mrn.module;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.utils.JsErrorTemp;

import java.util.HashMap;
import java.util.Map;

/**
 * MRN's ExceptionsManager, bound to one MRNInstance (MRNExceptionPackage hands it in): each JS error
 * of the instance's bundle, fatal or soft, is logged with its stack and reported to the metrics SDK
 * under the bundle's name.
 */
public class MRNExceptionsManagerModule extends ReactContextBaseJavaModule {

    /**
     * React Native's JS error reporting calls a native module of this name, so its fatal and soft
     * errors arrive at the two methods below.
     */
    public static final String NAME = "ExceptionsManager";

    /**
     * May be null; report then labels the error with a null bundle name.
     */
    private final MRNInstance instance;
    /**
     * Only read to record whether dev support is on; a null manager counts as off.
     */
    private final DevSupportManager devSupportManager;

    public MRNExceptionsManagerModule(ReactApplicationContext reactContext, MRNInstance instance,
                                      DevSupportManager devSupportManager) {
        super(reactContext);
        this.instance = instance;
        this.devSupportManager = devSupportManager;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void reportFatalException(String message, ReadableArray stack, int exceptionId) {
        // Both entry points share report and differ only in the fatal flag; exceptionId is not
        // passed on.
        report(message, stack, true);
    }

    @ReactMethod
    public void reportSoftException(String message, ReadableArray stack, int exceptionId) {
        report(message, stack, false);
    }

    private void report(String message, ReadableArray stack, boolean fatal) {
        String bundleName = instance != null ? instance.bundleName : null;
        String detail = message + format(stack);
        FLog.e("ReactNative", (fatal ? "fatal" : "soft") + " JS error in " + bundleName + ": " + detail);
        JsErrorTemp.logJsError("MRNExceptionsManagerModule@report", JsErrorTemp.describeState());

        Map<String, Object> lab = new HashMap<>();
        lab.put("bundle_name", bundleName);
        lab.put("fatal", fatal);
        lab.put("exceptionMsg", message);
        lab.put("devSupport", devSupportManager != null && devSupportManager.getDevSupportEnabled());
        // The joined message and stack become the log's text, with a fixed value of 0.
        Babel.log(new com.meituan.android.common.kitefly.Log.Builder(detail)
                .tag("MRNJSError")
                .optional(lab)
                .reportChannel("prism-report-mrn")
                .value(0L)
                .build());
    }

    /** The JS stack, one frame a line: "method@file:line:column". */
    private static String format(ReadableArray stack) {
        StringBuilder builder = new StringBuilder();
        // A null or empty stack gives an empty string, so the detail is the message alone.
        for (int i = 0; stack != null && i < stack.size(); i++) {
            ReadableMap frame = stack.getMap(i);
            // A missing method prints "?", a missing file prints nothing, and a missing or null
            // line or column prints -1. A frame with only file "a.js" therefore gives
            // "?@a.js:-1:-1".
            builder.append("\n").append(frame.hasKey("methodName") ? frame.getString("methodName") : "?")
                    .append("@").append(frame.hasKey("file") ? frame.getString("file") : "")
                    .append(":").append(frame.hasKey("lineNumber") && !frame.isNull("lineNumber") ? frame.getInt("lineNumber") : -1)
                    .append(":").append(frame.hasKey("column") && !frame.isNull("column") ? frame.getInt("column") : -1);
        }
        return builder.toString();
    }
}
