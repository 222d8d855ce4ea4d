/*
 * Looks up the host app's data reporter through the IExtendProvider registered in EnvContext the
 * first time a report needs it, and keeps it in sTarget so later reports skip the lookup.
 * reportEvent and reportCat each find the target first and then pass the report on.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.extend.IDataReporter;
import com.sankuai.xm.monitor.cat.CATInfo;
import com.sankuai.xm.extend.IExtendProvider;
import com.sankuai.xm.log.BaseLog;

import java.util.Map;

/**
 * Forwards each report to the data reporter supplied by the IExtendProvider registered in
 * EnvContext, in the same way as PlatformHelperWrapper: with no reporter, or when it throws, the
 * report is logged and dropped.
 */
public class DataReporterWrapper implements IDataReporter {
    public static final String TAG = "DataReporterWrapper";
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built wrapper.
     */
    private static volatile DataReporterWrapper instance;
    /**
     * Shared by all callers and package-visible. It stays null until a registered provider returns
     * a reporter, so every report tries the lookup again until then.
     */
    static volatile IDataReporter sTarget;

    public static DataReporterWrapper getInstance() {
        if (instance == null) {
            synchronized (DataReporterWrapper.class) {
                // Checked again under the lock, because two threads may both have seen null. Only
                // the first of them creates the wrapper.
                if (instance == null) {
                    instance = new DataReporterWrapper();
                }
            }
        }
        return instance;
    }

    private IDataReporter getTarget() {
        // If no provider is registered yet, or it returns null, nothing is kept and the next
        // report looks again.
        if (sTarget == null) {
            IExtendProvider expand = EnvContext.getInstance().getProvider(IExtendProvider.class);
            if (expand != null) {
                sTarget = expand.getDataReporter();
            }
        }
        return sTarget;
    }

    @Override
    public void reportEvent(String eventName, Map<String, Object> map) {
        // The try also covers getTarget, so a failure in EnvContext or the provider is logged and
        // dropped like one thrown by the reporter.
        try {
            IDataReporter target = getTarget();
            if (target == null) {
                BaseLog.error("DataReporterWrapper::reportEvent sTarget null");
                return;
            }
            target.reportEvent(eventName, map);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
    }

    @Override
    public void reportCat(CATInfo catInfo) {
        try {
            IDataReporter target = getTarget();
            if (target == null) {
                BaseLog.error("DataReporterWrapper::reportCat sTarget null");
                return;
            }
            target.reportCat(catInfo);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
    }
}
