package com.meituan.android.common.holmes.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Util {

    /**
     * The throwable's stack trace as printed, causes included; "" for null.
     */
    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
