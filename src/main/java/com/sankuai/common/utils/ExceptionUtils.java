package com.sankuai.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

    /**
     * Writes full stack trace information into a String, suitable for logging.
     */
    public static String getStackTraceString(Throwable t) {
        // Autoflush is on, and the trace includes the cause chain.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

}
