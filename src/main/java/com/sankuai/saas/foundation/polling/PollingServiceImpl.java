/*
 * Exposes tasks held by the shared PollManager through PollingService, handing back the caller's
 * BasePollingTask rather than its wrapper.
 */
package com.sankuai.saas.foundation.polling;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;

@Service(service = PollingService.class)
final class PollingServiceImpl extends ABundleService implements PollingService {

    private final PollManager pollManager;

    public PollingServiceImpl() {
        pollManager = PollManager.getInstance();
    }

    @Nullable
    @Override
    public BasePollingTask getTask(@NonNull String taskName) {
        // The name is checked for emptiness before lookup, and a name with no registered task
        // makes the method return null.
        Preconditions.requireNonEmptyWithMessage(taskName, "the task name shouldn't be empty");
        WrapPollTask wrapTask = pollManager.getPollTask(taskName);
        return wrapTask == null ? null : wrapTask.getBaseTask();
    }
}
