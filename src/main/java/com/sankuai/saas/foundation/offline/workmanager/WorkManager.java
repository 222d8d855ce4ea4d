// The work engine's entry point: one process-wide instance, set up by initialize(context, configuration).
package com.sankuai.saas.foundation.offline.workmanager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.offline.workmanager.impl.WorkDatabase;
import com.sankuai.saas.foundation.offline.workmanager.impl.WorkManagerImpl;
import com.sankuai.saas.foundation.offline.workmanager.impl.continuation.WorkContinuationDynamic;

import java.util.List;
import java.util.concurrent.Future;

public abstract class WorkManager {

    /**
     * @return the instance, or null before initialize
     */
    public static WorkManager getInstance() {
        return WorkManagerImpl.getInstance();
    }

    public static void initialize(@NonNull Context context, @NonNull Configuration configuration) {
        WorkManagerImpl.initialize(context, configuration);
    }

    public abstract boolean initialized();

    @NonNull
    public abstract WorkDatabase getWorkDatabase();

    /**
     * Enqueues a request that has no prerequisites.
     */
    @NonNull
    public abstract Operation enqueueDynamic(@NonNull OneTimeWorkRequest request);

    /**
     * Starts a chain after already enqueued works with these ids.
     */
    @NonNull
    public abstract WorkContinuationDynamic beginWithId(@NonNull String... ids);

    public abstract void retryWork(@NonNull String id);

    public abstract void retryWorksForTag(@NonNull String tag);

    @NonNull
    public abstract Operation pruneWorkForTag(@NonNull String tag);

    @NonNull
    public abstract Operation pruneWorkForTagWithState(@NonNull String tag, @NonNull WorkInfo.State state);

    @NonNull
    public abstract Operation pruneDatabase();

    @NonNull
    public abstract Future<List<WorkInfo>> getWorkInfosByTag(@NonNull String tag);

    /**
     * Lets the host delegate delete old finished works, on a background thread.
     */
    public abstract void cleanDatabase();

    /**
     * Resets works left scheduled by a previous process and schedules everything eligible.
     */
    public abstract void schedule();
}
