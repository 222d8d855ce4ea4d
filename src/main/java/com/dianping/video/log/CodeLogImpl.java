package com.dianping.video.log;

import com.dianping.video.util.Log;

/**
 * Sends all five levels to Log.debug, under the caller's tag or, for warnings and verbose lines,
 * the fixed LOG_TAG; the class argument is never used.
 */
public class CodeLogImpl implements CodeLog {

    private final static String LOG_TAG = "CodeLogImpl";

    @Override
    public void logDebug(Class clazz, String tag, String info) {
        Log.debug(tag, info);
    }

    @Override
    public void logInfo(Class clazz, String tag, String info) {
        Log.debug(tag, info);
    }

    @Override
    public void logWarning(Class clazz, String info) {
        Log.debug(LOG_TAG, info);
    }

    @Override
    public void logError(String tag, String info) {
        Log.debug(tag, info);
    }

    @Override
    public void logVerbose(Class clazz, String info) {
        Log.debug(LOG_TAG, info);
    }
}
