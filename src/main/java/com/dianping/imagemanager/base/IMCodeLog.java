package com.dianping.imagemanager.base;

/**
 * The code-log bridge the image manager writes through once the host installs one
 * (ImageInitTaskUtils hands it to NovaCodeLog).
 */
public interface IMCodeLog {

    void logInfo(Class clazz, String tag, String msg);

    void logError(Class clazz, String tag, String msg);
}
