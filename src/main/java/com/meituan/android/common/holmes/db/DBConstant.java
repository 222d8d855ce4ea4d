/*
 * Keys, limits and status codes used by the database code; the names ending in MS hold
 * milliseconds.
 */
package com.meituan.android.common.holmes.db;

/**
 * DB Constant
 */
public interface DBConstant {

    String DB_NAME = "mtplatform_holmes";

    String MEMORY_DUMP_ENABLE = "memory_dump_enable";
    String MEMORY_DUMP_ID = "memory_dump_id";

    String METHOD_NUMBERS = "methodNumbers";
    //apkHash key
    String APK_HASH = "apkHash";

    String DB_UPDATE_CURSOR = "dbUpdateCursor";
    String EXCEPTION_COUNT = "exceptionCount";
    String EXCEPTION_START = "exceptionStart";

    int SHORT_INTERVAL_MS = 600;
    /**
     * 300 * 1000 ms is a five-minute window.
     */
    int EXCEPTION_WINDOW_MS = 300 * 1000;
    int DEFAULT_BATCH_SIZE = 6000;

    int STATUS_IDLE = 0;
    int STATUS_RUNNING = 1;
    int STATUS_DONE = 2;
}
