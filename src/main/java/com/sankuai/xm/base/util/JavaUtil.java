// The IM SDK base module's object helpers (null-safe equality and hashing, stack traces as text).
package com.sankuai.xm.base.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

public class JavaUtil {

    public static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    public static String throwableToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
