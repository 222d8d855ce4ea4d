/*
 * Starts CodeLog when the task runs, passing the SaContext application context and a new
 * CodeLogConfigImpl, which supplies the app id, union id and extra JSON fields on demand.
 */
package com.sankuai.saas.foundation.log.inittask;

import android.app.Application;

import com.dianping.codelog.NovaCodeLog;
import com.meituan.android.aurora.AuroraAsyncTask;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.internal.CodeLogConfigImpl;

public class CodeLogInitTask extends AuroraAsyncTask {

    public CodeLogInitTask(String name) {
        super(name);
    }

    private void initCodeLog() {
        NovaCodeLog.init(SaContext.getContext(), new CodeLogConfigImpl());
    }

    @Override
    public void execute(final Application app) {
        initCodeLog();
    }
}
