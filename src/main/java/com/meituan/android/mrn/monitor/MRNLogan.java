/*
 * Keeps older static logging entry points working by forwarding each call unchanged to BabelUtil
 * or LoganUtil, with no state of its own. logError and logMessage go to BabelUtil,
 * logErrorWithArgs to LoganUtil.logError. logDebug, logInfo and logWarning all end in
 * LoganUtil.logInfo, so those three levels cannot be told apart where the messages arrive.
 */
package com.meituan.android.mrn.monitor;

/**
 * @deprecated use {@link com.meituan.android.mrn.utils.BabelUtil} or {@link com.meituan.android.mrn.utils.LoganUtil} instead.
 */
@Deprecated
public final class MRNLogan {
    @Deprecated
    public static void logError(final String tag, final Throwable exception) {
        com.meituan.android.mrn.utils.BabelUtil.logError(tag, exception);
    }

    @Deprecated
    public static void logMessage(final String tag, final String message) {
        com.meituan.android.mrn.utils.BabelUtil.logMessage(tag, message);
    }

    /**
     * @deprecated use {@link com.meituan.android.mrn.utils.LoganUtil} instead.
     */
    @Deprecated
    public static void logErrorWithArgs(final String tag, final Throwable exception, final Object... args) {
        com.meituan.android.mrn.utils.LoganUtil.logError(tag, exception, args);
    }

    /**
     * @deprecated use {@link com.meituan.android.mrn.utils.LoganUtil#logInfo} instead.
     */
    @Deprecated
    public static void logDebug(final String tag, final Object... messages) {
        com.meituan.android.mrn.utils.LoganUtil.logInfo(tag, messages);
    }

    @Deprecated
    public static void logInfo(final String tag, final Object... messages) {
        com.meituan.android.mrn.utils.LoganUtil.logInfo(tag, messages);
    }

    @Deprecated
    public static void logWarning(final String tag, final Object... messages) {
        com.meituan.android.mrn.utils.LoganUtil.logInfo(tag, messages);
    }
}
