/*
 * Static logging front end that filters messages by a verbosity threshold and passes them to a
 * replaceable LoggerDefinition sink. The sink starts as a fallback that writes to
 * android.util.Log. The level methods print only when the stored threshold is at or below their
 * level. The two-argument error and warning calls, and info calls for some tags, also send a
 * second copy under a mirror tag chosen from the caller's tag. codelog, report and ui skip the
 * threshold and go straight to the sink.
 */
package com.meituan.sankuai.map.navi.naviengine.log;

import android.util.Log;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class Logger {
    /**
     * A caller tag starting with TBT_S3 also matches the three suffixed tags. Such tags get their
     * mirror copy under TBT_LOGAN, while other tags get theirs under one of the suffixed tags.
     */
    private static final String TBT_S3 = "TBT_S3";
    private static final String TBT_S3_CELLULAR = "TBT_S3_1";
    private static final String TBT_S3_WIFI = "TBT_S3_2";
    private static final String TBT_S3_LOCAL = "TBT_S3_3";
    private static final String TBT_LOGAN = "TBT";

    /**
     * Levels act as thresholds: a call at level L prints when the stored verbosity is at most L.
     * For example, after setVerbosity(WARN) only w and e print. NONE is above every level, so it
     * silences d, v, i, w and e, but not codelog, report or ui.
     */
    public static final int NONE = 99;
    public static final int ERROR = 6;
    public static final int WARN = 5;
    public static final int INFO = 4;
    public static final int DEBUG = 3;
    public static final int VERBOSE = 2;

    /**
     * Source-retention marker on the level parameter of log. It is dropped at compile time and
     * enforces nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }

    /**
     * Fallback sink that writes straight to android.util.Log. logCode and logUi go out at info
     * level. reportMetric joins values, custom info and the message with " | " and prints a null part
     * as empty. For example, values [1.5], a null map and "ok" give "[1.5] |  | ok".
     */
    private static final LoggerDefinition DEFAULT = new LoggerDefinition() {
        @Override
        public void v(final String tag, final String msg) {
            Log.v(tag, msg);
        }

        @Override
        public void v(final String tag, final String msg, final Throwable t) {
            Log.v(tag, msg, t);
        }

        @Override
        public void e(final String tag, final String msg, final Throwable t) {
            Log.e(tag, msg, t);
        }

        @Override
        public void w(final String tag, final String msg, final Throwable t) {
            Log.w(tag, msg, t);
        }

        @Override
        public void i(final String tag, final String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void i(final String tag, final String msg, final Throwable t) {
            Log.i(tag, msg, t);
        }

        @Override
        public void w(final String tag, final String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void e(final String tag, final String msg) {
            Log.e(tag, msg);
        }

        @Override
        public void d(final String tag, final String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void d(final String tag, final String msg, final Throwable t) {
            Log.d(tag, msg, t);
        }


        @Override
        public void logCode(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void reportMetric(String tag, List<Float> values, Map<String, String> customInfo, String msg){
            Log.i(tag, (values != null ? values.toString() : "") + " | " +
                    (customInfo != null ? customInfo.toString() : "") + " | " +
                    msg);
        }

        @Override
        public void logUi(String tag, String msg){
            Log.i(tag, msg);
        }
    };

    /**
     * Current sink. It is volatile so that a definition installed by setLoggerDefinition on one
     * thread is seen by calls on other threads.
     */
    private static volatile LoggerDefinition logger = DEFAULT;
    /**
     * As an uninitialised static int this starts at 0, which is below VERBOSE (2), so every level
     * prints until setVerbosity is called.
     */
    private static int logLevel;

    @Keep
    public static void d(final String tag, final String msg) {
        if (logLevel <= DEBUG) {
            logger.d(tag, msg);
        }
    }

    @Keep
    public static void e(final String tag, final String msg) {
        if (logLevel <= ERROR) {
            logger.e(tag, msg);
            // The tag must be non-null because startsWith is called on it. For example, e("Route",
            // "x") writes under "Route" and then under "TBT_S3_1"; e("TBT_S3_2", "x") writes under
            // "TBT_S3_2" and then under "TBT".
            if(tag.startsWith(TBT_S3)) {
                logger.e(TBT_LOGAN, msg);
            } else {
                logger.e(TBT_S3_CELLULAR, msg);
            }
        }
    }

    @Keep
    public static void w(final String tag, final String msg) {
        if (logLevel <= WARN) {
            logger.w(tag, msg);
            // Same mirroring as e, except that tags without the prefix are copied under
            // TBT_S3_WIFI instead of TBT_S3_CELLULAR.
            if(tag.startsWith(TBT_S3)) {
                logger.w(TBT_LOGAN, msg);
            } else {
                logger.w(TBT_S3_WIFI, msg);
            }
        }
    }

    @Keep
    public static void i(final String tag, final String msg) {
        if (logLevel <= INFO) {
            logger.i(tag, msg);
            // Unlike e and w, info copies only prefixed tags; any other tag is written once.
            if(tag.startsWith(TBT_S3)) {
                logger.i(TBT_LOGAN, msg);
            }
        }
    }

    @Keep
    public static void v(final String tag, final String msg) {
        if (logLevel <= VERBOSE) {
            logger.v(tag, msg);
        }
    }

    /**
     * Not gated by the threshold. The backup copy goes to the sink directly rather than through
     * Logger.e, so it is neither filtered nor mirrored again.
     */
    @Keep
    public static void codelog(final String tag, final String msg) {
        logger.logCode(tag, msg);
        logger.e(TBT_S3_CELLULAR, msg); //备份一份记录在s3中
    }

    @Keep
    public static void report(final String head, final float[] f, final HashMap<String, String> customInfo, final String msg) {
        // A null array becomes an empty list rather than null, so the sink always receives a list,
        // which the default sink prints as "[]".
        List<Float> values = new ArrayList<>();
        if (f != null) {
            for (float v : f) {
                values.add(v);
            }
        }
        logger.reportMetric(head, values, customInfo, msg);
    }

    public static void report(final String head, final float value, final HashMap<String, String> customInfo, final String msg) {
        report(head, new float[]{value}, customInfo, msg);
    }

    /**
     * report("h", 2.0f) reaches the sink with values [2.0], null custom info and an empty message,
     * which the default sink prints as "[2.0] |  | ".
     */
    public static void report(final String head, final float value) {
        report(head, value, null, "");
    }

    public static void d(final String tag, final String msg, final Throwable t) {
        // The sink is read once into a local. These Throwable overloads check the threshold but
        // send no mirror copy.
        final LoggerDefinition customLogger = logger;
        if (logLevel <= DEBUG) {
            customLogger.d(tag, msg, t);
        }
    }

    public static void e(final String tag, final String msg, final Throwable t) {
        final LoggerDefinition customLogger = logger;
        if (logLevel <= ERROR) {
            customLogger.e(tag, msg, t);
        }
    }

    public static void w(final String tag, final String msg, final Throwable t) {
        final LoggerDefinition customLogger = logger;
        if (logLevel <= WARN) {
            customLogger.w(tag, msg, t);
        }
    }

    public static void i(final String tag, final String msg, final Throwable t) {
        final LoggerDefinition customLogger = logger;
        if (logLevel <= INFO) {
            customLogger.i(tag, msg, t);
        }
    }

    public static void v(final String tag, final String msg, final Throwable t) {
        final LoggerDefinition customLogger = logger;
        if (logLevel <= VERBOSE) {
            customLogger.v(tag, msg, t);
        }
    }

    /**
     * Replaces the sink for every later call. The value is used without a null check, so it must
     * be non-null.
     */
    public static void setLoggerDefinition(final LoggerDefinition logger) {
        Logger.logger = logger;
    }

    public static void setVerbosity(final int level) {
        logLevel = level;
    }

    /**
     * The parameter shadows the stored threshold; the matching level method still applies its own
     * threshold check and mirroring. Any other value, including NONE, throws
     * UnsupportedOperationException.
     */
    public static void log(@LogLevel final int logLevel, final String tag, final String msg) {
        switch (logLevel) {
            case VERBOSE:
                Logger.v(tag, msg);
                break;
            case DEBUG:
                Logger.d(tag, msg);
                break;
            case INFO:
                Logger.i(tag, msg);
                break;
            case WARN:
                Logger.w(tag, msg);
                break;
            case ERROR:
                Logger.e(tag, msg);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Hands the view name and JSON text to the sink's logUi with no threshold check.
     */
    @Keep
    public static void ui(String viewName, String jsonStr) {
        logger.logUi(viewName, jsonStr);
    }

}
