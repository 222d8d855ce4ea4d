/*
 * Static no-op defaults for the Handler callbacks: start and stop do nothing, and both intercept
 * hooks return false for every trace and message.
 */
package com.sankuai.saas.foundation.log;

/**
 * Handler 接口方法的默认实现
 */
public final class HandlerHooks {
    public static void onStart(Handler handler) {
    }

    public static void onStop(Handler handler) {
    }

    public static boolean interceptTrace(Handler handler, Trace trace) {
        return false;
    }

    public static boolean interceptMessage(Handler handler, Message message) {
        return false;
    }
}
