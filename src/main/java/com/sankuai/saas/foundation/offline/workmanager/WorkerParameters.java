// The work engine's per-run worker parameters: id, merged input, tags and attempt counters.
package com.sankuai.saas.foundation.offline.workmanager;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Built fresh by WorkManagerImpl.runWork for each run and handed to the worker's (Context,
 * WorkerParameters) constructor. The fields keep the objects they are given, so the tags list is
 * the one read from worktag for that run.
 */
public final class WorkerParameters {

    private final String mId;
    /**
     * Built in runWork from the work's stored input followed by each prerequisite's output, merged
     * in that order.
     */
    private final Data mInputData;
    private final List<String> mTags;
    /**
     * Rises by one after each Retry result, so a worker can use it to tell a first run from a
     * repeat.
     */
    private final int mRunAttemptCount;
    /**
     * Copied unchanged from the stored work on every run.
     */
    private final int mBackOffRetryCount;

    public WorkerParameters(@NonNull String id, @NonNull Data inputData, @NonNull List<String> tags,
                            int runAttemptCount, int backOffRetryCount) {
        mId = id;
        mInputData = inputData;
        mTags = tags;
        mRunAttemptCount = runAttemptCount;
        mBackOffRetryCount = backOffRetryCount;
    }

    @NonNull
    public String getId() {
        return mId;
    }

    @NonNull
    public Data getInputData() {
        return mInputData;
    }

    @NonNull
    public List<String> getTags() {
        return mTags;
    }

    public int getRunAttemptCount() {
        return mRunAttemptCount;
    }

    public int getBackOffRetryCount() {
        return mBackOffRetryCount;
    }
}
