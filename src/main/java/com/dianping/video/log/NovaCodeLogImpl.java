package com.dianping.video.log;

import com.dianping.codelog.NovaCodeLog;

/**
 * Default delegate for CodeLogProxy: debug, info and verbose go to NovaCodeLog's info calls,
 * warnings and errors to its logError. logError lacks a class, so it reports under
 * NovaCodeLogImpl.class with the tag prefixed.
 */
class NovaCodeLogImpl implements CodeLog {

    private final static String LOG_TAG = "CodeLogImpl";

    @Override
    public void logDebug(Class clazz, String tag, String info) {
        NovaCodeLog.logInfoWithTag(clazz, tag, info);
    }

    @Override
    public void logInfo(Class clazz, String tag, String info) {
        NovaCodeLog.logInfoWithTag(clazz, tag, info);
    }

    @Override
    public void logWarning(Class clazz, String info) {
        NovaCodeLog.logError(clazz, info);
    }

    @Override
    public void logError(String tag, String info) {
        NovaCodeLog.logError(NovaCodeLogImpl.class, tag + " " + info);
    }

    @Override
    public void logVerbose(Class clazz, String info) {
        NovaCodeLog.logInfo(clazz, info);
    }
}
