// The IM SDK logging module's static front: every level goes to MLogImpl.
package com.sankuai.xm.log;

public class MLog {

    /**
     * Joins the three parts with "::" and does no formatting itself, so buildMessage("im", "send",
     * "%d ok") gives "im::send::%d ok", which can then be passed as the format of any level method
     * below.
     */
    public static String buildMessage(String tag, String subTag, String format) {
        return tag + "::" + subTag + "::" + format;
    }

    public static void verbose(String tag, String format, Object... args) {
        MLogImpl.getInstance().verbose(tag, format, args);
    }

    public static void debug(String tag, String format, Object... args) {
        MLogImpl.getInstance().debug(tag, format, args);
    }

    /**
     * Short form of debug: same priority and same formatting.
     */
    public static void d(String tag, String format, Object... args) {
        MLogImpl.getInstance().debug(tag, format, args);
    }

    /**
     * Goes through exceptionFormat with an empty format, so the line is written at error priority,
     * not debug, and holds only a newline followed by the stack trace.
     */
    public static void d(String tag, Throwable throwable) {
        MLogImpl.getInstance().exceptionFormat(tag, throwable, "");
    }

    public static void info(String tag, String format, Object... args) {
        MLogImpl.getInstance().info(tag, format, args);
    }

    /**
     * print and log below are both plain info calls under the given tag.
     */
    public static void print(String tag, String format, Object... args) {
        MLogImpl.getInstance().info(tag, format, args);
    }

    public static void log(String tag, String format, Object... args) {
        MLogImpl.getInstance().info(tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        MLogImpl.getInstance().warn(tag, format, args);
    }

    /**
     * Same as warn.
     */
    public static void warning(String tag, String format, Object... args) {
        MLogImpl.getInstance().warn(tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        MLogImpl.getInstance().error(tag, format, args);
    }

    /**
     * The formatted message comes first, then the stack trace on a new line; with a null throwable
     * only the message is written.
     */
    public static void error(String tag, Throwable throwable, String format, Object... args) {
        MLogImpl.getInstance().exceptionFormat(tag, throwable, format, args);
    }

    /**
     * A Class tag is logged under its simple name; any other tag goes through String.valueOf, so a
     * null tag becomes "null". msg is passed as a format with no arguments, so a literal "%" in it
     * is written as is.
     */
    public static void e(Object tag, String msg) {
        MLogImpl.getInstance().error(tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag), msg);
    }


    /**
     * Asks for the log to be uploaded under the tag; the log upload server is not set up, so the
     * request is written to the log.
     */
    public static void upload(String tag) {
        MLogImpl.getInstance().info("MLog", "upload requested: %s", tag);
    }

    /**
     * Writes the stack trace alone at error priority, with no message in front of it.
     */
    public static void exception(String tag, Throwable throwable) {
        MLogImpl.getInstance().exception(tag, throwable);
    }
}
