/*
 * Static accessors for the application, a monitor service and the device UUID that the report
 * channels use. getMonitorService builds a new BaseMonitorService on each call; its union id is
 * the same synchronous UUID that getUuid returns.
 */
package com.dianping.toscollection;

import android.app.Application;

import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.singleton.ApplicationSingleton;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.uuid.GetUUID;

public class TosProvider {
    public static Application getApplication() {
        return ApplicationSingleton.getApplication();
    }

    public static MonitorService getMonitorService() {
        return new BaseMonitorService(ApplicationSingleton.getApplication(), NVGlobal.appId()) {
            @Override
            protected String getUnionid() {
                return GetUUID.getInstance().getSyncUUID(ContextSingleton.getContext(), null);
            }
        };
    }

    public static String getUuid() {
        return GetUUID.getInstance().getSyncUUID(ContextSingleton.getContext(), null);
    }
}
