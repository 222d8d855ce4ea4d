/*
 * Holds one unit of work for the logging thread; its type picks the payload it uses: sendRequest
 * for SEND, writeRequest for WRITE, rolloverDate for ROLLOVER.
 */
package com.dianping.networklog.upload;

/**
 * 线程中运行的任务
 */
@Deprecated
/* package */ class LogTask {
    TaskType type;
    LogRequest sendRequest;
    LogFileInfo writeRequest;
    String rolloverDate;

    enum TaskType {
        WRITE, SEND, FLUSH, ROLLOVER
    }

    /**
     * 判断任务是否有效
     *
     * @return true 有效
     */
    boolean isValid() {
        if (type == null) {
            return false;
        }

        if (type == TaskType.SEND && sendRequest != null && sendRequest.isValid()) {
            return true;
        }

        if (type == TaskType.WRITE && writeRequest != null && writeRequest.hasPath()) {
            return true;
        }

        // FLUSH and ROLLOVER pass whenever a type is set, while a SEND or WRITE with a missing or
        // invalid payload fails.
        return type == TaskType.FLUSH || type == TaskType.ROLLOVER;
    }
}
