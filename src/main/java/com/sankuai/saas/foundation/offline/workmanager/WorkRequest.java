// The work engine's request: a work spec (id, worker class, input, backoff, constraints) plus its tags.
package com.sankuai.saas.foundation.offline.workmanager;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpec;

import java.util.Set;

public abstract class WorkRequest {

    private final WorkSpec mWorkSpec;
    private final Set<String> mTags;

    protected WorkRequest(@NonNull WorkSpec workSpec, @NonNull Set<String> tags) {
        mWorkSpec = workSpec;
        mTags = tags;
    }

    @NonNull
    public String getStringId() {
        return mWorkSpec.id;
    }

    @NonNull
    public WorkSpec getWorkSpec() {
        return mWorkSpec;
    }

    @NonNull
    public Set<String> getTags() {
        return mTags;
    }
}
