/*
 * Writes each PerfEvent as one JSON line to MSCLog at info level under the perf tag.
 */
package com.meituan.msc.util.perf;

import androidx.annotation.NonNull;

import com.meituan.msc.modules.reporter.MSCLog;

/**
 * 报告性能打点数据的类，将打点数据以Json日志打印
 */

public class PerfEventReporter {

    public void report(@NonNull PerfEvent event) {
        MSCLog.info("perf", event.toJson());
    }


}
