// Stand-in for the hot-patch engine, an engine that downloads and loads code patches: there is no
// patch server here, so asking for patches always ends with an empty, failed patch list, which the
// app's callback is told about; no code is ever loaded.
package com.meituan.robust.assistant.report;

import android.content.Context;

import com.meituan.robust.Patch;
import com.meituan.robust.RobustCallBack;

import java.util.Collections;

public final class Robust {
    private static volatile Context appContext;
    private static volatile RobustParamsProvider paramsProvider;
    /**
     * When patches were last asked for from the server, in ms.
     */
    private static volatile long lastHotfixFromNetTime;

    private Robust() {
    }

    public static void init(Context context, RobustParamsProvider provider) {
        appContext = context == null ? null : context.getApplicationContext();
        paramsProvider = provider;
        doHotfixFromNet(appContext);
    }

    /**
     * Applies again the patches already on the device; there are none here.
     */
    public static void retry(Context context) {
        RobustParamsProvider provider = paramsProvider;
        RobustCallBack callBack = provider == null ? null : provider.getRobustCallBack();
        if (callBack != null) {
            callBack.logNotify("no local patch", "retry");
        }
    }

    private static void doHotfixFromNet(Context context) {
        lastHotfixFromNetTime = System.currentTimeMillis();
        RobustParamsProvider provider = paramsProvider;
        RobustCallBack callBack = provider == null ? null : provider.getRobustCallBack();
        if (callBack != null) {
            callBack.onPatchListFetched(false, true, Collections.<Patch>emptyList());
        }
    }
}
