// Stand-in for the live QoS SDK's error-code statistics model (its reports are deprecated no-ops).
package com.sankuai.meituan.mtliveqos.statistic;

public class ErrorCodeStatistics {
}
