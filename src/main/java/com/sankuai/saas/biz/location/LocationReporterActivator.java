/*
 * Bundle lifecycle hooks for location reporting. On start it loads LocationReporterConfig, calls
 * LocationLogManager.initBox with the app context and registers activity lifecycle callbacks; on
 * stop it unregisters them. It also registers and removes the LocationReporterService
 * implementation and schedules a LocationLogReportTask on Aurora.
 */
package com.sankuai.saas.biz.location;

import android.app.Application;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.biz.location.log.LocationLogManager;
import com.sankuai.saas.biz.location.task.LocationLogReportTask;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

public class LocationReporterActivator extends BundleActivator {
    /**
     * Kept in a final field so onStop unregisters the very instance onStart registered.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallback();

    @Override
    protected void onStart() {
        LocationReporterConfig.getInstance().loadConfig();
        LocationLogManager.getInstance().initBox(SaContext.getContext());
        // The cast requires SaContext.getContext() to be the Application, or it throws
        // ClassCastException.
        Application application=(Application)SaContext.getContext();;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    protected void onStop() {
        Application application=(Application)SaContext.getContext();
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(LocationReporterService.class, new LocationReporterServiceImpl());
    }

    @Override
    protected void registerInitTask(Aurora aurora) {
        aurora.addTask(new LocationLogReportTask("LOCATION_LOG_REPORT"), -1);
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(LocationReporterService.class);
    }
}
