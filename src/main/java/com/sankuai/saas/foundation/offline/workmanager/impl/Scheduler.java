// The work engine's scheduler contract: take works that are due and run them.
package com.sankuai.saas.foundation.offline.workmanager.impl;

import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpec;

public interface Scheduler {

    void schedule(WorkSpec... workSpecs);
}
