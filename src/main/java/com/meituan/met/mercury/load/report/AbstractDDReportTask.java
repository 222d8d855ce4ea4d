/*
 * Base for runnable report tasks that carry a tag and business and sort by priority, lower number
 * first, starting at the default of 5.
 */
package com.meituan.met.mercury.load.report;

import androidx.annotation.NonNull;

public abstract class AbstractDDReportTask implements Runnable, Comparable<AbstractDDReportTask> {

    public static final int PRIORITY_HIGH = 1, PRIORITY_DEFAULT = 5, PRIORITY_LOW = 9;
    public int priority = PRIORITY_DEFAULT;
    protected String tag;
    protected String business;

    @Override
    public int compareTo(@NonNull AbstractDDReportTask another) {
        // For example HIGH (1) against LOW (9) gives -8, so the high-priority task sorts first.
        return this.priority - another.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
