/*
 * A mutable record for one trace row. DBHandler writes the persisted fields as columns and
 * rebuilds them with the seven-argument constructor.
 */
package com.meituan.android.common.holmes.bean;

/**
 * One traced method call, or a marker for the trace producer (a task or a tagged local log).
 */
public class TraceLog {

    /**
     * Comes from the table's id column when DBHandler reads a row; stays 0 on a log that was never
     * read back.
     */
    public long id;
    public long seq;
    public String methodNumber;
    public int processId;
    public long threadId;
    public String threadName;
    public String versionName;
    public long time;
    public String tag;
    /**
     * These three fields are transient, so Java serialization leaves them out, and DBHandler never
     * writes them as columns.
     */
    public transient int taskId;
    public transient int taskType;
    public transient boolean localLog;

    public TraceLog(String methodNumber, String versionName, int processId, long threadId, String threadName) {
        this.methodNumber = methodNumber;
        this.versionName = versionName;
        this.processId = processId;
        this.threadId = threadId;
        this.threadName = threadName;
    }

    /**
     * Note the argument order: versionName comes after threadName here but before processId in the
     * other constructor.
     */
    public TraceLog(long seq, String methodNumber, int processId, long threadId, String threadName,
                    String versionName, long time) {
        this(methodNumber, versionName, processId, threadId, threadName);
        this.seq = seq;
        this.time = time;
    }
}
