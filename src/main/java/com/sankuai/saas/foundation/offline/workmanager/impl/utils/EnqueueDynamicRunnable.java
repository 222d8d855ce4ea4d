/*
 * Persists a dynamic work continuation and then hands the stored work to the schedulers, reporting
 * the outcome through an Operation. run rebuilds the chain and marks the continuation enqueued,
 * then calls addToDatabase inside one database transaction. addToDatabase reads every
 * prerequisite's state, then inserts each work spec with its dependency and tag rows. Scheduling
 * follows only after the transaction has ended. Any Throwable raised along this path is logged and
 * becomes the Operation's FAILURE state instead of leaving run.
 */
package com.sankuai.saas.foundation.offline.workmanager.impl.utils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.sankuai.saas.foundation.offline.workmanager.Logger;
import com.sankuai.saas.foundation.offline.workmanager.Operation;
import com.sankuai.saas.foundation.offline.workmanager.WorkInfo;
import com.sankuai.saas.foundation.offline.workmanager.WorkRequest;
import com.sankuai.saas.foundation.offline.workmanager.impl.OperationImpl;
import com.sankuai.saas.foundation.offline.workmanager.impl.Schedulers;
import com.sankuai.saas.foundation.offline.workmanager.impl.WorkDatabase;
import com.sankuai.saas.foundation.offline.workmanager.impl.WorkManagerImpl;
import com.sankuai.saas.foundation.offline.workmanager.impl.continuation.WorkContinuationDynamicImpl;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.DependencyDao;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpec;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpecDao;

import java.util.List;
import java.util.Set;

/**
 * Stores the works of a dynamic continuation, with their tags and their links to the
 * prerequisites named by the parent continuations, then schedules what is due. A work whose
 * prerequisites have not all succeeded is stored BLOCKED; one with a failed or cancelled
 * prerequisite is stored FAILED.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class EnqueueDynamicRunnable implements Runnable {

    private static final String TAG = "EnqueueDynamicRunnable";

    private final WorkContinuationDynamicImpl mWorkContinuation;
    /**
     * Handed out by getOperation; run sets it to SUCCESS or FAILURE once, at the end of its try or
     * catch.
     */
    private final OperationImpl mOperation;

    public EnqueueDynamicRunnable(@NonNull WorkContinuationDynamicImpl workContinuation) {
        mWorkContinuation = workContinuation;
        mOperation = new OperationImpl();
    }

    @Override
    public void run() {
        try {
            WorkManagerImpl workManager = mWorkContinuation.getWorkManagerImpl();
            WorkDatabase workDatabase = workManager.getWorkDatabase();
            // Parents given by id are read back from the database so that prerequisites resolve.
            mWorkContinuation.rebuildWorkChain();
            mWorkContinuation.markEnqueued();
            // setTransactionSuccessful is reached only when addToDatabase returns normally, so a
            // missing prerequisite leaves the transaction unmarked when endTransaction runs.
            workDatabase.beginTransaction();
            try {
                addToDatabase(workDatabase);
                workDatabase.setTransactionSuccessful();
            } finally {
                workDatabase.endTransaction();
            }
            // Runs after endTransaction, so the schedulers read the rows written above rather than
            // an open transaction.
            Schedulers.schedule(workManager.getConfiguration(), workDatabase, workManager.getSchedulers());
            mOperation.setState(Operation.SUCCESS);
        } catch (Throwable exception) {
            Logger.get().error(TAG, "enqueue failed", exception);
            mOperation.setState(new Operation.State.FAILURE(exception));
        }
    }

    @NonNull
    public Operation getOperation() {
        return mOperation;
    }

    private void addToDatabase(WorkDatabase workDatabase) {
        List<? extends WorkRequest> work = mWorkContinuation.getWork();
        // With no work list nothing is stored, yet run still schedules and reports SUCCESS.
        if (work == null) {
            return;
        }
        WorkSpecDao workSpecDao = workDatabase.workSpecDao();
        DependencyDao dependencyDao = workDatabase.dependencyDao();
        // A Set, so a prerequisite named by two parents gets one dependency row per work.
        Set<String> prerequisiteIds = WorkContinuationDynamicImpl.prerequisitesFor(mWorkContinuation);

        // Example: prerequisites A SUCCEEDED and B RUNNING give needsBlocking true, so every work
        // is stored BLOCKED; if C were also FAILED, FAILED would win.
        boolean hasPrerequisite = !prerequisiteIds.isEmpty();
        boolean needsBlocking = false;
        boolean hasFailedPrerequisite = false;
        for (String id : prerequisiteIds) {
            WorkInfo.State state = workSpecDao.getState(id);
            if (state == null) {
                // Thrown inside the open transaction, so run reports FAILURE for the whole batch.
                throw new IllegalStateException("Prerequisite " + id + " doesn't exist");
            }
            if (state == WorkInfo.State.FAILED || state == WorkInfo.State.CANCELLED) {
                hasFailedPrerequisite = true;
            } else if (state != WorkInfo.State.SUCCEEDED) {
                needsBlocking = true;
            }
        }

        // One timestamp for the whole batch; a spec whose enqueuedAt is already non-zero keeps it.
        long now = System.currentTimeMillis();
        for (WorkRequest request : work) {
            WorkSpec workSpec = request.getWorkSpec();
            if (workSpec.enqueuedAt == 0) {
                workSpec.enqueuedAt = now;
            }
            // Failure is checked before blocking, so a single failed or cancelled prerequisite
            // outweighs any number still pending.
            if (hasPrerequisite && hasFailedPrerequisite) {
                workSpec.state = WorkInfo.State.FAILED;
            } else if (hasPrerequisite && needsBlocking) {
                workSpec.state = WorkInfo.State.BLOCKED;
            } else {
                workSpec.state = WorkInfo.State.ENQUEUED;
            }
            // The spec row is inserted before the dependency and tag rows that carry its id.
            workSpecDao.insertWorkSpec(workSpec);
            // Each work gets a row for every prerequisite, so 3 works with 2 prerequisites write 6
            // rows.
            for (String prerequisiteId : prerequisiteIds) {
                dependencyDao.insertDependency(workSpec.id, prerequisiteId);
            }
            for (String tag : request.getTags()) {
                workDatabase.insertWorkTag(tag, workSpec.id);
            }
        }
    }
}
