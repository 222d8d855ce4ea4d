// The work engine's host callbacks: run-start/success/failure notices, a blocking switch and database clean-up.
package com.sankuai.saas.foundation.offline.workmanager;

import java.util.List;

public interface IWorkManagerDelegate {

    void cleanUpDataBase();

    void notifyWorkExecuteStart(String id, long executeTimeAt, long enqueuedTimeAt);

    void notifyWorkFailed(String id, List<String> tags, long executeStartTime, long executeEndTime, int retryCount, boolean isFirst, String failedReason);

    void notifyWorkSuccess(String id, List<String> tags, long executeStartTime, long executeEndTime, int retryCount);

    /**
     * While true, no work is started.
     */
    boolean isBlocking();
}
