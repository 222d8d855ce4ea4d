package com.meituan.android.common.metricx.utils;

/**
 * The metrics libraries' named loggers.
 */
public final class Logger {

    private static final ILogger DEFAULT_LOGGER = new LogcatLogger("metrics");

    private static final ILogger COST_LOGGER = new LogcatLogger("metrics-cost");

    private Logger() {
    }

    public static ILogger getDefaultLogger() {
        return DEFAULT_LOGGER;
    }

    public static ILogger getCostLogger() {
        return COST_LOGGER;
    }
}
