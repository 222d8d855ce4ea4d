/*
 * Combines the worker lifecycle with access to the log file a collector produces.
 */
package com.meituan.android.mrn.debug.logcollect;

/**
 * log collector
 */
public interface ILogCollector<T> extends IWorker {
    T getLogFile();
}
