/*
 * Exposes RobustService to the bundle framework through the Service annotation, with loadPatch
 * delegating straight to HookUtils.loadRobustPatch.
 */
package com.sankuai.saas.foundation.robust;

import com.sankuai.saas.foundation.robust.util.HookUtils;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

@Service(service = RobustService.class)
final class RobustServiceImpl extends ABundleService implements RobustService {

    @Override
    public void loadPatch() {
        HookUtils.loadRobustPatch();
    }
}
