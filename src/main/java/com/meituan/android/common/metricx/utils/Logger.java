package com.meituan.android.common.metricx.utils;

/**
 * The metrics SDK's shared logger. Every call joins its message and arguments with spaces and
 * prints them through one {@link LogcatLogger} ("metricx"), so that logger's level decides whether
 * anything shows.
 */
public final class Logger {

    private static final Logger INSTANCE = new Logger(new LogcatLogger("metricx"));

    private static final ILogger DEFAULT_LOGGER = new LogcatLogger("metrics");

    private static final ILogger COST_LOGGER = new LogcatLogger("metrics-cost");

    private final ILogger delegate;

    private Logger(ILogger delegate) {
        this.delegate = delegate;
    }

    public static Logger getLogger() {
        return INSTANCE;
    }

    /** The same logger as {@link #getLogger()}. */
    public static Logger getInstance() {
        return INSTANCE;
    }

    /** The named logger the network log manager prints through. */
    public static ILogger getDefaultLogger() {
        return DEFAULT_LOGGER;
    }

    /** The named logger for cost (timing) lines. */
    public static ILogger getCostLogger() {
        return COST_LOGGER;
    }

    public void debug(String message, Object... args) {
        delegate.logWithTag("D/metricx", message, args);
    }

    public void info(String message, Object... args) {
        delegate.logWithTag("I/metricx", message, args);
    }

    public void error(String message, Object... args) {
        delegate.logWithTag("E/metricx", message, args);
    }

    public void log(String message, Object... args) {
        delegate.printVerbose(message, args);
    }

    public void logMessage(String message, Object... args) {
        delegate.printVerbose(message, args);
    }

    public void logValues(String message, Object... args) {
        delegate.printVerbose(message, args);
    }

    public void logThrowable(String message, Object... args) {
        delegate.printVerbose(message, args);
    }
}
