/*
 * Declares an empty interface with no methods.
 */
package com.meituan.metrics.traffic.trace;

public interface MetricsTrafficListener {

}
