/*
 * Returns a throwable's message, or null when the throwable itself is null.
 */
package com.meituan.sankuai.navisdk.infrastructure.log.statistic;

public class ErrorStatistic {
    public static String messageOf(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        return throwable.getMessage();
    }
}
