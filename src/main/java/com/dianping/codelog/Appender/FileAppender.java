/*
 * Sends every code-log write to LoganUtils.writeToLogan. The methods differ only in the category
 * keys they pass: none, the caller's own, or a single "throwable".
 */
package com.dianping.codelog.Appender;

import com.dianping.codelog.Utils.LoganUtils;

/**
 * Writes code-log entries into the Logan log files.
 */
public final class FileAppender implements Appender {

    /**
     * Created lazily once under the class lock; volatile makes the unlocked first check see a
     * finished object.
     */
    private static volatile FileAppender instance;

    private FileAppender() {
    }

    public static FileAppender getInstance() {
        if (instance == null) {
            synchronized (FileAppender.class) {
                if (instance == null) {
                    instance = new FileAppender();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing to open: each write goes straight to Logan.
     */
    @Override
    public void open() {
    }

    /**
     * Error and info writes make the same call; only the level argument tells them apart.
     */
    @Override
    public void writeError(String level, String clazz, String message) {
        LoganUtils.writeToLogan(level, clazz, null, message);
    }

    @Override
    public void writeInfo(String level, String clazz, String message) {
        LoganUtils.writeToLogan(level, clazz, null, message);
    }

    /**
     * Like writeInfo, with category keys the entry can be found by.
     */
    public void writeWithKeys(String level, String clazz, String[] keys, String message) {
        LoganUtils.writeToLogan(level, clazz, keys, message);
    }

    /**
     * An entry from an exception log is tagged "throwable".
     */
    public void appendInfo(String level, String clazz, String message, boolean isThrowable) {
        LoganUtils.writeToLogan(level, clazz, isThrowable ? new String[]{"throwable"} : null, message);
    }

    /**
     * Same as appendInfo; only the level passed in separates an error entry.
     */
    public void appendError(String level, String clazz, String message, boolean isThrowable) {
        LoganUtils.writeToLogan(level, clazz, isThrowable ? new String[]{"throwable"} : null, message);
    }
}
