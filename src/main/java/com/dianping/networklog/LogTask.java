package com.dianping.networklog;

/**
 * One task for the log worker: a line to write or a log upload to send.
 */
class LogTask {
    TaskType type;
    WriteRequest writeRequest;
    LogUploadRequest sendRequest;

    enum TaskType {
        WRITE, SEND
    }
}
