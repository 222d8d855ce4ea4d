/*
 * Starts Weaver when the task runs by calling WeaverProxy.init with the application context and a
 * new CommonShell. It also lists the literal "HORN_INIT_TASK_NAME" as its prerequisite name.
 */
package com.sankuai.saas.foundation.log.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraAsyncTask;
import com.meituan.android.common.weaver.impl.WeaverProxy;
import com.meituan.android.common.weaver.impl.shellcommon.CommonShell;
import com.sankuai.saas.common.util.SaContext;

import java.util.Collections;
import java.util.List;

public class WeaverInitTask extends AuroraAsyncTask {

    public WeaverInitTask(String name) {
        super(name);
    }

    private void initWeaver() {
        WeaverProxy.init(
                SaContext.getContext(),
                new CommonShell()
        );
    }

    @Override
    public List<String> beforeTaskNames() {
        // Built with Collections.singletonList, so the returned one-element list cannot be
        // modified by the caller.
        return Collections.singletonList("HORN_INIT_TASK_NAME");
    }

    @Override
    public void execute(final Application app) {
        initWeaver();
    }
}
