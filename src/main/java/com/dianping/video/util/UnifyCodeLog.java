/*
 * Forwards tagged messages to CodeLogProxy under this class, silently dropping null or empty
 * messages.
 */
package com.dianping.video.util;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dianping.video.log.CodeLogProxy;

@Keep
public class UnifyCodeLog {

    public static void logError(String tag, String logInfo) {
        if (TextUtils.isEmpty(logInfo)) {
            return;
        }
        CodeLogProxy.getInstance().logInfo(UnifyCodeLog.class, tag, logInfo);
    }

    public static void logInfo(String tag, String logInfo) {
        if (TextUtils.isEmpty(logInfo)) {
            return;
        }
        CodeLogProxy.getInstance().logDebug(UnifyCodeLog.class, tag, logInfo);
    }
}
