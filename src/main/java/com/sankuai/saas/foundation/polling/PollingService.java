package com.sankuai.saas.foundation.polling;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Looks up registered polling tasks by the name they were registered under.
 */
public interface PollingService {

    String POLLING_TASK = "POLLING_TASK";

    /**
     * 根据taskName获取具体的Task执行者
     *
     * @param name task名字
     * @return Poll Task Executor
     */
    @Nullable
    BasePollingTask getTask(@NonNull String name);
}
