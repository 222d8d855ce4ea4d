package com.sankuai.meituan.trafficcontroller.bean;

import java.util.List;

/**
 * The "traffic_controller" config as Horn delivers it: the throttling strategies.
 */
public class TrafficConfigBean {
    public List<TrafficStrategy> trafficSetting;
}
