/*
 * Deprecated single-method callback that receives an integer growth value through onFdChanged.
 */
package com.meituan.crashreporter.interceptor;

@Deprecated
public interface MetricsFDInterceptor {

    void onFdChanged(int growth);
}
