/*
 * Logging contract with five levels, each taking a class, a tag or both.
 */
package com.dianping.video.log;

public interface CodeLog {

    void logDebug(Class clazz, String tag, String info);

    void logInfo(Class clazz, String tag, String info);

    void logWarning(Class clazz, String info);

    void logError(String tag, String info);

    void logVerbose(Class clazz, String info);
}
