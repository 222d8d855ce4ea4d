/*
 * Bundle activator for the logging foundation. registerBundleService builds the handler list and
 * registers the code log, environment, Lx and performance monitor services with BundlePlatform,
 * and registerInitTask queues the SDK init tasks with Aurora. onStart starts the report and
 * performance services, and onStop destroys the handlers and stops the services. onStart, onStop
 * and the environment report task use fields that are only assigned in registerBundleService, so
 * that method must run before them.
 */
package com.sankuai.saas.foundation.log;

import androidx.annotation.Keep;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.handlers.BaseMonitorHandler;
import com.sankuai.saas.foundation.log.handlers.DebugHandler;
import com.sankuai.saas.foundation.log.handlers.GlobalHandler;
import com.sankuai.saas.foundation.log.handlers.MetricHandler;
import com.sankuai.saas.foundation.log.handlers.OfflineLogHandler;
import com.sankuai.saas.foundation.log.handlers.OnlineLogHandler;
import com.sankuai.saas.foundation.log.inittask.BabelInitTask;
import com.sankuai.saas.foundation.log.inittask.CodeLogInitTask;
import com.sankuai.saas.foundation.log.inittask.CrashReporterInitTask;
import com.sankuai.saas.foundation.log.inittask.EnvironmentReportTask;
import com.sankuai.saas.foundation.log.inittask.LoganInitTask;
import com.sankuai.saas.foundation.log.inittask.MetricXInitTask;
import com.sankuai.saas.foundation.log.inittask.MetricsInitTask;
import com.sankuai.saas.foundation.log.inittask.SnifferInitTask;
import com.sankuai.saas.foundation.log.inittask.StatisticsInitTask;
import com.sankuai.saas.foundation.log.monitor.PerformanceMonitorServiceImpl;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

import java.util.ArrayList;
import java.util.List;

@Keep
public final class LogActivator extends BundleActivator {

    /**
     * Static, so it outlives any one activator instance; filled in registerBundleService, passed
     * to CodeLogServiceImpl's constructor, and emptied in onStop.
     */
    private static List<Handler> handlers = new ArrayList<>();
    private CodeLogServiceImpl codeLogService;
    private EnvironmentServiceImpl environmentService;

    private PerformanceMonitorServiceImpl performanceService;


    @Override
    protected void onStart() {
        // start report service
        codeLogService.start();
        performanceService.start();
    }

    @Override
    protected void onStop() {
        // Each handler gets its onDestroy hook before the list is cleared.
        for (Handler handler : handlers) {
            handler.onDestroy();
        }
        // Clearing matters because the list is static: without it, a later registerBundleService
        // would append a second set of handlers to the first.
        handlers.clear();
        codeLogService.stop();
        environmentService.stop();
        performanceService.stop();
    }

    @Override
    public int priority() {
        return 10;
    }

    @Override
    protected void registerInitTask(Aurora aurora) {
        // Every task is added with -1 as Aurora's second argument, in this order, with the
        // environment report task last.
        aurora.addTask(new BabelInitTask("BABEL_INIT_TASK"), -1);
        aurora.addTask(new CrashReporterInitTask("CRASH_INIT_TASK"), -1);
        aurora.addTask(new MetricsInitTask("METRICS_INIT_TASK"), -1);

        aurora.addTask(new LoganInitTask("LOGAN_INIT_TASK"), -1);
        aurora.addTask(new CodeLogInitTask("CODE_LOG_INIT_TASK"), -1);

        aurora.addTask(new StatisticsInitTask("STATISTICS_INIT_TASK"), -1);
        aurora.addTask(new MetricXInitTask("METRIC_X_INIT_TASK"), -1);
        aurora.addTask(new SnifferInitTask("SNIFFER_INIT_TASK"), -1);

        // environmentService is only assigned in registerBundleService, so that method must have
        // run before this line or the task receives null.
        aurora.addTask(new EnvironmentReportTask("ENV_REPORT_TASK", environmentService), -1);
    }

    @Override
    protected void registerBundleService() {
        // DebugHandler is added only in debug mode, and goes first in the list.
        if (SaContext.isDebugMode()) {
            handlers.add(new DebugHandler());
        }
        // The offline and global handlers are added in every process. For example, a debug main
        // process ends with six handlers (debug, offline, global, base monitor, metric, online),
        // and a release non-main process ends with two.
        handlers.add(new OfflineLogHandler());
        handlers.add(new GlobalHandler());
        if (com.sankuai.saas.common.util.Utils.isMainProcess()) {
            handlers.add(new BaseMonitorHandler());
            handlers.add(new MetricHandler());
            handlers.add(new OnlineLogHandler());
        }
        // The code log service is built only after the list is complete, with the handlers in the
        // order they were added.
        codeLogService = new CodeLogServiceImpl(handlers);

        BundlePlatform.registerService(CodeLogService.class, codeLogService);

        environmentService = new EnvironmentServiceImpl();
        BundlePlatform.registerService(EnvironmentService.class, environmentService);

        // The Lx service is kept in no field, so onStop has nothing to stop for it.
        BundlePlatform.registerService(LxService.class, new LxServiceImpl());
        performanceService = new PerformanceMonitorServiceImpl();
        BundlePlatform.registerService(PerformanceMonitorService.class, performanceService);
    }

    @Override
    protected void unRegisterBundleService() {
        // Removes the four services registered in registerBundleService. The handler list and the
        // fields stay until onStop.
        BundlePlatform.removeService(CodeLogService.class);
        BundlePlatform.removeService(LxService.class);
        BundlePlatform.removeService(EnvironmentService.class);
        BundlePlatform.removeService(PerformanceMonitorService.class);
    }
}
