package com.meituan.android.loader.impl;

import java.util.Map;

/**
 * Static wrappers that forward each throwable to the reporter DynLoaderInit returns at the time of
 * the call.
 */
class ThrowableReporter {
    /**
     * 上报一个异常
     *
     * @param t 要上报的异常
     */
    static void report3(Throwable t) {
        DynLoaderInit.getReporter().report(t);
    }

    /**
     * 上报异常，并带上{@code extras}中的信息
     *
     * @param t      要上报的异常
     * @param extras 要带上的信息
     */
    static void reportWithExtras(Throwable t, Map<String, Object> extras) {
        DynLoaderInit.getReporter().reportWithExtras(t, extras);
    }


}
