/*
 * Starts the crash reporter when the task runs, with debug mode on only in beta builds. It passes
 * the application context and the shared CrashReporterConfigImpl singleton, which supplies the
 * token, uuid, user, capture options and the per-day report limit.
 */
package com.sankuai.saas.foundation.log.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraAsyncTask;
import com.meituan.crashreporter.CrashReporter;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.internal.CrashReporterConfigImpl;

public class CrashReporterInitTask extends AuroraAsyncTask {

    public CrashReporterInitTask(String name) {
        super(name);
    }

    @Override
    public void execute(final Application app) {
        CrashReporter.getInstance()
                .setDebugEnabled(SaContext.isBeta())
                .init(
                        SaContext.getContext(), CrashReporterConfigImpl.getInstance()
                );
    }
}
