package com.meituan.android.mrn.utils;

import com.facebook.common.logging.FLog;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.meituan.android.mrn.module.MRNExceptionsManagerModule;

/**
 * Hands a native error to the page's exceptions manager, which reports it as a soft error of the
 * page's bundle.
 */
public class MRNErrorUtil {

    public static void reportException(ReactInstanceManager instanceManager, Throwable e) {
        FLog.e("MRNErrorUtil", "reportException", e);
        ReactContext context = instanceManager == null ? null : instanceManager.getCurrentReactContext();
        MRNExceptionsManagerModule module = context == null ? null : context.getNativeModule(MRNExceptionsManagerModule.class);
        if (module != null) {
            module.reportSoftException(String.valueOf(e.getMessage()), Arguments.createArray(), 0);
        }
    }
}
