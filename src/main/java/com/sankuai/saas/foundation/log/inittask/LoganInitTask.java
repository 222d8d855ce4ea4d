/*
 * Starts Logan when the task runs, with debug output following the beta flag. init receives the
 * context, version code, build type, effective version name and a linker object. The linker's city
 * id is the fixed text "-1" and its union id is the SaContext uuid.
 */
package com.sankuai.saas.foundation.log.inittask;

import android.app.Application;

import com.dianping.networklog.Logan;
import com.meituan.android.aurora.AuroraUITask;
import com.sankuai.saas.common.util.SaContext;

import dianping.com.nvlinker.NVLinker;

public class LoganInitTask extends AuroraUITask {

    public LoganInitTask(String name) {
        super(name);
    }

    private void initLogan() {
        Logan.setDebug(SaContext.isBeta());
        Logan.init(SaContext.getContext(), SaContext.getVersionCode(),
                SaContext.getBuildType(), SaContext.getEffectiveVersionName(), new NVLinker.ILikner() {
                    @Override
                    public String getCityID() {
                        // Returned as a constant on every call; no city is looked up.
                        return "-1";
                    }

                    @Override
                    public String getUnionID() {
                        return SaContext.getUuidAndReportIfEmpty();
                    }
                }
        );
    }

    @Override
    public void execute(final Application app) {
        initLogan();
    }
}
