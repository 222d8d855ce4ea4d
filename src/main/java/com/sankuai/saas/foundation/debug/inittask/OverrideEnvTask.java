/*
 * A start-up task that copies persisted debug overrides for stage, version name and version code
 * into SaContext, so that values saved in a previous session apply before other code reads them.
 */
package com.sankuai.saas.foundation.debug.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraUITask;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

public class OverrideEnvTask extends AuroraUITask {
    
    public OverrideEnvTask(String name) {
        super(name);
    }
    
    public OverrideEnvTask(String name, int priority) {
        super(name, priority);
    }
    
    @Override
    public void execute(Application application) {
        /*
          将 Sp 中持久化的环境信息读写覆盖到 SaContext 中去。
         */
        WeaklyConfigService service = BundlePlatform.getService(WeaklyConfigService.class);
        // Each read defaults to SaContext's current value, so a missing key leaves that value
        // unchanged. The stage key is the one updateStage writes.
        SaContext.setStage(service.getInt("debug_current_stage", SaContext.getStage()));
        // The version keys match the parameter names that Conditions validates.
        SaContext.setVersionName(service.getString("debug_environment_appVersionName", SaContext.getEffectiveVersionName()));
        SaContext.setVersionCode(service.getInt("debug_environment_appVersionCode", SaContext.getEffectiveVersionCode()));
    }
    
}
