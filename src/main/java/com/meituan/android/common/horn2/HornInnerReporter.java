/*
 * Prints each reported throwable and forwards a limited number of them, counted per instance, to
 * the configured monitor service as "horn_error_report" events carrying the message, a short stack
 * and the running count.
 */
package com.meituan.android.common.horn2;

import androidx.annotation.NonNull;

import com.meituan.android.common.horn.extra.monitor.IHornMonitorService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class HornInnerReporter {

    private final int max_report;
    private final String name;
    private AtomicInteger errorCount = new AtomicInteger(0);

    public HornInnerReporter(String name, int maxReport) {
        this.max_report = maxReport;
        this.name = name;
    }

    public void report(@NonNull Throwable t) {
        t.printStackTrace();
        // The count rises before the check, so with a limit of 5 the sixth and later calls only
        // print; calls made while no monitor is set still use up the limit.
        if (errorCount.addAndGet(1) > max_report) {
            return;
        }
        IHornMonitorService monitor = InnerHorn.getConfiguration().monitorService();
        if (monitor == null) {
            return;
        }
        Map<String, Object> event_info = new HashMap<>();
        event_info.put("errMsg", t.getMessage());
        StringBuilder stack = new StringBuilder();
        // The loop breaks after the sixth frame, so at most six frames are sent.
        int count = 6; // stack length limit
        for (StackTraceElement element : t.getStackTrace()) {
            stack.append(element.toString()).append("\n");
            if (--count <= 0) {
                break;
            }
        }
        event_info.put("errStr", t.toString());
        event_info.put("stacktrace", stack.toString());
        event_info.put("name", name);
        event_info.put("current", errorCount.get());

        monitor.reportEvent("horn_error_report", event_info);
    }
}
