// The work engine's public view of one work: id, state, output and tags.
package com.sankuai.saas.foundation.offline.workmanager;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class WorkInfo {

    private final String mId;
    private final State mState;
    private final Data mOutputData;
    private final Set<String> mTags;

    public WorkInfo(@NonNull String id, @NonNull State state, @NonNull Data outputData, @NonNull List<String> tags) {
        mId = id;
        mState = state;
        mOutputData = outputData;
        // Copies the tags into a set, which drops duplicates. getTags returns this same mutable
        // set.
        mTags = new HashSet<>(tags);
    }

    @NonNull
    public String getId() {
        return mId;
    }

    @NonNull
    public State getState() {
        return mState;
    }

    @NonNull
    public Data getOutputData() {
        return mOutputData;
    }

    @NonNull
    public Set<String> getTags() {
        return mTags;
    }

    /**
     * Stored as ints 0..5 in this order.
     */
    public enum State {
        /**
         * Inserting or reordering constants changes which stored int maps to which state, so new
         * states belong at the end.
         */
        ENQUEUED,
        RUNNING,
        SUCCEEDED,
        FAILED,
        BLOCKED,
        CANCELLED;

        /**
         * ENQUEUED, RUNNING and BLOCKED count as unfinished; only the three end states return
         * true.
         */
        public boolean isFinished() {
            return this == SUCCEEDED || this == FAILED || this == CANCELLED;
        }
    }
}
