/*
 * Builds tagged log lines and writes them through LoganProxy.w at level 3, using the Context
 * registered in ContextProvider to add the process name when one exists.
 */
package com.meituan.android.common.pos.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.pos.provider.ContextProvider;
import com.meituan.android.common.pos.provider.ProcessInfoProvider;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

public class LocateLogUtil {
    private static final String LOG_TAG = "LocateNaviSDK:";

    /**
     * 记录日志，附带进程名和本地时间戳
     * @param msg
     */
    public static void logInfo(String msg) {
        Context appContext = ContextProvider.getContext();

        // Skips only when msg is empty and a Context is present; with no Context, an empty or null
        // msg is still written, and a null one is appended as "null".
        if (TextUtils.isEmpty(msg) && appContext != null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("MtNavi-");
        sb.append(LOG_TAG);
        sb.append("\t");
        sb.append(msg);
        sb.append("\t");

        if (appContext != null) {
            // The process name is followed directly by "local timestamp(ms): " with no separator,
            // e.g. "MtNavi-LocateNaviSDK:\thi\tcom.example.applocal timestamp(ms): <millis>\t".
            sb.append(ProcessInfoProvider.getInstance(appContext).getProcessName());
        }

        sb.append("local timestamp(ms): ").append(System.currentTimeMillis()).append("\t");
        LoganProxy.w(sb.toString(), 3);
    }

    /**
     * 仅在没有Context时记录日志
     */
    public static void logWithoutContext(String msg) {
        Context appContext = ContextProvider.getContext();

        // Writes only when no Context has been registered, so the process name is never added on
        // this path.
        if (appContext != null) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        String logMsg = "MtNavi-" + LOG_TAG + msg + " ";
        if (appContext != null) {
            logMsg += ProcessInfoProvider.getInstance(appContext).getProcessName();
        }
        LoganProxy.w(logMsg, 3);
    }
}
