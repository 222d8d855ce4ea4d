/*
 * Supplies external environment info for check-update reporting; execute always returns a
 * CheckUpdateExternalEnvInfo built with -1.
 */
package com.meituan.mtwebkit.internal.update.tasks;

import com.meituan.mtwebkit.internal.task.StreamTask;
import com.meituan.mtwebkit.internal.update.model.CheckUpdateExternalEnvInfo;

public class CheckUpdateExternalEnvInfoTask extends StreamTask<CheckUpdateExternalEnvInfo> {
    @Override
    protected CheckUpdateExternalEnvInfo execute() {
        return new CheckUpdateExternalEnvInfo(-1);
    }
}
