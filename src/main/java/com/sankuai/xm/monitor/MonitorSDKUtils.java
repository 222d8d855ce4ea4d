package com.sankuai.xm.monitor;

import com.sankuai.xm.base.service.ServiceManager;

import java.util.Map;

/**
 * The SDK's statistics front: an event and its values go to the monitor service's reporter.
 */
public class MonitorSDKUtils {
    public static void report(String eventName, Map<String, Object> data) {
        ServiceManager.getMonitorService().reportEvent(eventName, data);
    }
}
