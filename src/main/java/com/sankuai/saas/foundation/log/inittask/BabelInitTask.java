/*
 * Sets up Babel when the task runs. execute calls initBabel, which hands Babel the application
 * context and an anonymous BabelConfig. That config's four getters read the app name, version,
 * token and uuid from SaContext each time they are called. The task also lists one prerequisite
 * name and reports itself as an anchor to the task framework.
 */
package com.sankuai.saas.foundation.log.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraAsyncTask;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.babel.BabelConfig;
import com.sankuai.saas.common.util.SaContext;

import java.util.Collections;
import java.util.List;

public class BabelInitTask extends AuroraAsyncTask {

    public BabelInitTask(String name) {
        super(name);
    }

    private void initBabel() {
        Babel.init(SaContext.getContext(), new BabelConfig() {
            @Override
            public String getAppName() {
                // The app name here is the package name, while BabelConfigImpl reads it from the
                // "metricAppName" param instead.
                return SaContext.getContext().getPackageName();
            }

            @Override
            public String getAppVersion() {
                return SaContext.getEffectiveVersionName();
            }

            @Override
            public String getToken() {
                return SaContext.getPerfAppToken();
            }

            @Override
            public String getUuid() {
                return SaContext.getUuidAndReportIfEmpty();
            }
        });
    }

    @Override
    public List<String> beforeTaskNames() {
        // The name is the literal text "HORN_INIT_TASK_NAME", so it matches only a task registered
        // under exactly that string.
        return Collections.singletonList("HORN_INIT_TASK_NAME");
    }

    @Override
    public void execute(final Application app) {
        initBabel();
    }

    @Override
    public boolean isAnchors() {
        return true;
    }
}
