/*
 * Integer app type codes and a log key string, held in nested interfaces so their fields are
 * implicitly public static final.
 */
package com.sankuai.meituan.keepalive.util;

public class Constant {
    public interface APP_TYPE {
        int TYPE_1 = 1;
        int TYPE_2 = 2;
    }

    public interface KeepAliveLog {
        String PUSH_RECEIVED = "push_received";
    }

}
