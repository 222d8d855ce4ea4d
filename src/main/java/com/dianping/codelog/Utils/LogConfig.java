/*
 * Compile-time settings for the code log: level names, size and count limits, feature switches and
 * the report address. Protected access lets classes in this package read them.
 */
package com.dianping.codelog.Utils;

public class LogConfig {

    protected static final String EMPTY = "";

    protected static final String REPORT_URL = "https://collector.example/broker-service/applog";

    protected static final String LEVEL_NORMAL = "normal";

    protected static final String LEVEL_ERROR = "error";

    /**
     * 1024 * 400 = 409600. ConfigChecker divides this by its file count of 2.
     */
    protected static final long MAX_TOTAL_SIZE = 1024 * 400;

    /**
     * 时间落盘时间间隔 : 5秒钟
     */
    protected static final int FLUSH_INTERVAL_MS = 5 * 1000;

    /**
     * 队列最大日志条数
     */
    protected static final int MAX_QUEUE_SIZE = 10 * 1000;

    protected static final int MAX_LINE_COUNT = 50;

    protected static final int MAX_LINE_LENGTH = 80;

    protected static final int FILE_COUNT = 2;

    protected static final boolean LOGGING_ENABLED = true;

    protected static final boolean UPLOAD_ENABLED = true;

    protected static final boolean FILE_LOG_ENABLED = true;

    /**
     * ConfigChecker.getLevels returns this same array object, not a copy.
     */
    protected static final int LEVELS[] = {
            0,
            1,
    };
}
