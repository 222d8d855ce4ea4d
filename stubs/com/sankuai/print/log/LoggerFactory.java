// Stand-in for the print library's logger factory: one logger per name.
package com.sankuai.print.log;

import java.util.concurrent.ConcurrentHashMap;

public final class LoggerFactory {

    private static final ConcurrentHashMap<String, Logger> LOGGERS = new ConcurrentHashMap<>();

    private LoggerFactory() {
    }

    public static Logger getLogger(String name) {
        Logger logger = LOGGERS.get(name);
        if (logger == null) {
            Logger created = new Logger(name);
            logger = LOGGERS.putIfAbsent(name, created);
            if (logger == null) {
                logger = created;
            }
        }
        return logger;
    }

    public static Logger getLogger(Class<?> type) {
        return getLogger(type.getSimpleName());
    }
}
