package com.sankuai.meituan.trafficcontroller.bean;

import java.util.List;

/**
 * One throttling rule: URLs starting with any of urls are let through at most once per
 * timeInterval milliseconds.
 */
public class TrafficStrategy {
    public List<String> urls;
    public long timeInterval;
}
