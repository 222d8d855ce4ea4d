/*
 * Static logging facade for the login module that forwards each message to the MLogImpl singleton
 * under one fixed tag, so callers never supply a tag. Each level has a plain-string form and a
 * format-with-arguments form; the throwable methods either log the exception alone or log it
 * together with a formatted message.
 */
package com.sankuai.xm.login;

import com.sankuai.xm.log.MLogImpl;

public class LoginLog {
    /**
     * Tag attached to every entry written through this class; changing it regroups all login
     * entries in the log.
     */
    final public static String TAG = "login";

    static public void logInfo(String format) {

        MLogImpl.getInstance().info(TAG, format);
    }

    static public void logInfo(String format, Object... args) {
        MLogImpl.getInstance().info(TAG, format, args);
    }

    static public void logError(String format) {
        MLogImpl.getInstance().error(TAG, format);
    }

    static public void logError(String format, Object... args) {
        MLogImpl.getInstance().error(TAG, format, args);
    }

    static public void logThrowable(Throwable throwable) {
        MLogImpl.getInstance().exception(TAG, throwable);
    }

    /**
     * Unlike the one-argument form, this hands the throwable and the format arguments to MLogImpl
     * in a single call.
     */
    static public void logThrowable(Throwable throwable, String format, Object... args) {
        MLogImpl.getInstance().exceptionFormat(TAG, throwable, format, args);
    }

    static public void logWarn(String format) {
        MLogImpl.getInstance().warn(TAG, format);
    }

    static public void logWarn(String format, Object... args) {
        MLogImpl.getInstance().warn(TAG, format, args);
    }

    static public void logDebug(String format, Object... args) {
        MLogImpl.getInstance().debug(TAG, format, args);
    }

    static public void logDebug(String format) {
        MLogImpl.getInstance().debug(TAG, format);
    }

    static public void logVerbose(String format, Object... args) {
        MLogImpl.getInstance().verbose(TAG, format, args);
    }

    static public void logVerbose(String format) {
        MLogImpl.getInstance().verbose(TAG, format);
    }
}
