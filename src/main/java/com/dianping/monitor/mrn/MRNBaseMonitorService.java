/*
 * Abstract base for MRN monitor services: both constructors pass straight to BaseMonitorService,
 * and the final containerType fixes the value 2 for every subclass.
 */
package com.dianping.monitor.mrn;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;

public abstract class MRNBaseMonitorService extends BaseMonitorService {
    public MRNBaseMonitorService(Context context, int service) {
        super(context, service);
    }

    public MRNBaseMonitorService(Context context, int service, String monitorLibName) {
        super(context, service, monitorLibName);
    }

    @Override
    protected final int containerType() {
        return 2;
    }
}
