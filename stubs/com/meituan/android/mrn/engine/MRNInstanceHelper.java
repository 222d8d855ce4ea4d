// Stand-in for the MRN engine's JS engine helper (heap size, garbage collection): the JS engine is a host this build has none of, so each call fails.
package com.meituan.android.mrn.engine;

import com.facebook.react.bridge.ReactContext;
import com.meituan.android.mrn.utils.Callback;

public class MRNInstanceHelper {

    public static void getJSEMemoryUsage(ReactContext context, Callback<Long> callback) {
        callback.onFail(new UnsupportedOperationException("no JS engine behind this React context"));
    }

    public static void jseGarbageCollect(ReactContext context, Callback<Long> callback) {
        callback.onFail(new UnsupportedOperationException("no JS engine behind this React context"));
    }
}
