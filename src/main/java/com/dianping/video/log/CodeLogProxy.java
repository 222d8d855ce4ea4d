package com.dianping.video.log;

import android.text.TextUtils;

import com.dianping.video.util.CommonUtil;

/**
 * Process-wide singleton that forwards CodeLog calls to one replaceable delegate. The delegate is
 * NovaCodeLogImpl, created on first use unless setLogger supplied another first. Each level drops
 * null or empty messages before touching the delegate. The helpers debug, error, logWarn, report,
 * reportIssue and logException map onto these levels.
 */
public class CodeLogProxy implements CodeLog {

    public final static String EDIT_VIDEO_TAG = "edit_video";

    private static CodeLogProxy instance;

    /**
     * The outer check skips the lock once created; the inner one stops two threads that both saw
     * null from building two instances.
     */
    public static CodeLogProxy getInstance() {
        if (instance == null) {
            synchronized (CodeLogProxy.class) {
                if (instance == null) {
                    instance = new CodeLogProxy();
                }
            }
        }
        return instance;
    }

    private CodeLog logger;

    @Override
    public void logDebug(Class clazz, String tag, String info) {
        // Null or "" messages return early, so the delegate is never built for them.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        if (logger == null) {
            logger = new NovaCodeLogImpl();
        }
        logger.logDebug(clazz, tag, info);
    }

    @Override
    public void logInfo(Class clazz, String tag, String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        if (logger == null) {
            logger = new NovaCodeLogImpl();
        }
        logger.logInfo(clazz, tag, info);
    }

    @Override
    public void logWarning(Class clazz, String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        if (logger == null) {
            logger = new NovaCodeLogImpl();
        }
        logger.logWarning(clazz, info);
    }

    @Override
    public void logError(String tag, String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        if (logger == null) {
            logger = new NovaCodeLogImpl();
        }
        logger.logError(tag, info);
    }

    @Override
    public void logVerbose(Class clazz, String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        if (logger == null) {
            logger = new NovaCodeLogImpl();
        }
        logger.logVerbose(clazz, info);
    }

    /**
     * Sends the whole stack trace as an error under the "ExceptionLog" tag; only a null exception
     * is skipped.
     */
    public void logException(Exception exception) {
        if (exception == null) {
            return;
        }
        if (logger == null) {
            logger = new NovaCodeLogImpl();
        }
        logger.logError("ExceptionLog", CommonUtil.stackTraceToString(exception));
    }

    /**
     * Debug line under a tag, with no calling class; logged as coming from the proxy.
     */
    public void debug(String tag, String info) {
        logDebug(CodeLogProxy.class, tag, info);
    }

    /**
     * Error from a class; the class's simple name is the tag.
     */
    public void error(Class clazz, String info) {
        // A null class falls back to the "ExceptionLog" tag.
        logError(clazz == null ? "ExceptionLog" : clazz.getSimpleName(), info);
    }

    /**
     * Warning with a tag; the tag leads the message.
     */
    public void logWarn(Class clazz, String tag, String info) {
        // Checked here because tag + " : " + info is never empty and would pass logWarning's own
        // check.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        logWarning(clazz, tag + " : " + info);
    }

    /**
     * Noteworthy event (e.g. a fallback that fixed a failure); kept in the info log.
     */
    public void report(Class clazz, String tag, String info) {
        logInfo(clazz, tag, info);
    }

    /**
     * Device or state problem worth noticing; kept in the warning log.
     */
    public void reportIssue(Class clazz, String info) {
        logWarning(clazz, info);
    }

    private CodeLogProxy() {
    }

    /**
     * Replaces the delegate for later calls; null makes the next call build a NovaCodeLogImpl
     * again.
     */
    public void setLogger(CodeLog logger) {
        this.logger = logger;
    }
}
