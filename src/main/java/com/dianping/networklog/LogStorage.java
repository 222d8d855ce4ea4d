package com.dianping.networklog;

/**
 * The shared log storage the upload tasks read from.
 */
class LogStorage {
    private static final LogStorage INSTANCE = new LogStorage();

    static LogStorage getInstance() {
        return INSTANCE;
    }
}
