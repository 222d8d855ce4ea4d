package com.android.meituan.multiprocess;

import java.util.Map;

/**
 * A logger that IPCLog hands each event record to (added through IPCInitializer.addLogger).
 */
public interface ILog {
    void log(String tag, Map<String, String> values);
}
