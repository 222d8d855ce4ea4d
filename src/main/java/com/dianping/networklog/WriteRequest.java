package com.dianping.networklog;

/**
 * One log line to write, with the device, thread and times it was written under.
 */
class WriteRequest {
    String deviceInfo;
    String content;
    long endTime;
    long startTime;
    int type;
    int mainThread;
    long threadId;
    String threadName;
    String[] tags;
}
