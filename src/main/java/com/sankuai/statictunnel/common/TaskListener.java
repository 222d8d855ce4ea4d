package com.sankuai.statictunnel.common;

import com.sankuai.statictunnel.download.TaskResult;

/**
 * Callbacks for the events of a download task.
 */
public interface TaskListener {

    void onSuccess(TaskResult taskResult);

    void onFailure(TaskResult taskResult);

    /**
     * Callers pass a long narrowed to int here, so values above Integer.MAX_VALUE wrap.
     */
    void onProgress(long progress, int total);

    void onStart();
}
