package com.dianping.codelog.Appender;

/**
 * A log sink. NovaCodeLog.init calls open once for each appender.
 */
public interface Appender {
    void open();

    /**
     * 写error日志
     *
     * @param clazz 子类的类名称
     * @param message
     */
    void writeError(String level, String clazz, String message);

    /**
     * 写info日志
     *
     * @param clazz 子类的类名称
     * @param message
     */
    void writeInfo(String level, String clazz, String message);
}
