/*
 * Abstract push monitor service that passes its context, type and optional thread-pool name
 * straight to BaseMonitorService, leaving subclasses to implement reportMonitor, which takes one
 * push connection report as separate arguments.
 */
package com.dianping.base.push.pushservice.monitor;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;

public abstract class PushBaseMonitorService extends BaseMonitorService {

    public PushBaseMonitorService(Context context, int type) {
        super(context, type);
    }

    public PushBaseMonitorService(Context context, int type, String threadpoolName) {
        super(context, type, threadpoolName);
    }

    public abstract void reportMonitor(long timestamp, String lastSerial, int appid, int offline, int alllinks,
            int available, int calltime, int bugreport, String macaddress, String _networkinfo);
}
