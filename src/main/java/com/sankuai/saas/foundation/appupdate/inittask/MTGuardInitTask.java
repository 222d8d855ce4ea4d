/*
 * Marks itself as an anchor task and lists the single name HORN_INIT_TASK_NAME through
 * beforeTaskNames, which the task scheduler uses for ordering. In any process other than the main
 * one, execute does nothing.
 */
package com.sankuai.saas.foundation.appupdate.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraAsyncTask;
import com.meituan.android.common.mtguard.MTGuard;
import com.sankuai.saas.common.util.Utils;

import java.util.Collections;
import java.util.List;

/**
 * Initializes MTGuard in the main process only.
 */
public class MTGuardInitTask extends AuroraAsyncTask {
    public MTGuardInitTask(String name) {
        super(name);
    }

    @Override
    public boolean isAnchors() {
        return true;
    }

    @Override
    public List<String> beforeTaskNames() {
        // This is a literal string, so it matches only a task registered under exactly this text.
        return Collections.singletonList("HORN_INIT_TASK_NAME");
    }

    @Override
    public void execute(Application context) {
        if (Utils.isMainProcess()) {
            MTGuard.init(context);
        }
    }
}
