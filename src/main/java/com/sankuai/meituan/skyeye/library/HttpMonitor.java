/*
 * The Retrofit conversion monitor type that SkyeyeMonitorFactory hands out; it adds no methods of
 * its own.
 */
package com.sankuai.meituan.skyeye.library;

import com.sankuai.meituan.retrofit2.RetrofitMonitor;

public interface HttpMonitor extends RetrofitMonitor {
}
