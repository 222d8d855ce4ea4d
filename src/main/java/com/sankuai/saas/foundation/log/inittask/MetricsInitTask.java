/*
 * Starts the metrics library and then file storage metrics, in that fixed order within execute.
 * Metrics takes its debug and debug-report flags from the beta flag, and its settings from the
 * shared MetricsConfigImpl singleton. Storage metrics is set up in three steps: register the
 * lifecycle callback singleton, build the storage environment, then start FileMetrics with the
 * performance app token.
 */
package com.sankuai.saas.foundation.log.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraAsyncTask;
import com.meituan.android.cipstorage.CIPSMEnvironment;
import com.meituan.android.cipstoragemetrics.FileMetrics;
import com.meituan.metrics.Metrics;
import com.sankuai.meituan.Lifecycle.ActivityLifecycleCallbacksSingleton;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.internal.MetricsConfigImpl;

public class MetricsInitTask extends AuroraAsyncTask {

    public MetricsInitTask(String name) {
        super(name);
    }

    private void initMetrics(Application application) {
        Metrics.setDebug(SaContext.isBeta());
        Metrics.getInstance().setDebugReport(SaContext.isBeta())
                .init(application, MetricsConfigImpl.getInstance());

    }

    /**
     * The storage's cleaning and metrics: its environment, then the storage metrics, which hear
     * the app's switches to the background and start the idle cleaning tasks.
     */
    private void initStorageMetrics(Application application) {
        // Registered before the storage environment and FileMetrics start, so the lifecycle
        // singleton is already attached to the application when they initialise.
        application.registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksSingleton.getInstance());
        new CIPSMEnvironment.Builder().build().init(application);
        FileMetrics.init(application, SaContext.getPerfAppToken());
    }

    @Override
    public void execute(final Application app) {
        initMetrics(app);
        initStorageMetrics(app);
    }
}
