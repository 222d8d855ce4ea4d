// Stand-in for the live QoS SDK's log statistics model (its fields are read by no caller).
package com.sankuai.meituan.mtliveqos.statistic;

public class LogStatistics {
}
