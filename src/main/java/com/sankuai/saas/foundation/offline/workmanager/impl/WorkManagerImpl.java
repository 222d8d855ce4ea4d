// The work engine's implementation: stores works in WorkDatabase and runs due works in process.
package com.sankuai.saas.foundation.offline.workmanager.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.offline.workmanager.Configuration;
import com.sankuai.saas.foundation.offline.workmanager.Data;
import com.sankuai.saas.foundation.offline.workmanager.IWorkManagerDelegate;
import com.sankuai.saas.foundation.offline.workmanager.Logger;
import com.sankuai.saas.foundation.offline.workmanager.OneTimeWorkRequest;
import com.sankuai.saas.foundation.offline.workmanager.Operation;
import com.sankuai.saas.foundation.offline.workmanager.WorkInfo;
import com.sankuai.saas.foundation.offline.workmanager.WorkManager;
import com.sankuai.saas.foundation.offline.workmanager.Worker;
import com.sankuai.saas.foundation.offline.workmanager.WorkerParameters;
import com.sankuai.saas.foundation.offline.workmanager.impl.continuation.WorkContinuationDynamic;
import com.sankuai.saas.foundation.offline.workmanager.impl.continuation.WorkContinuationDynamicImpl;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.DependencyDao;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpec;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpecDao;
import com.sankuai.saas.foundation.offline.workmanager.impl.utils.PruneWorkRunnable;
import com.sankuai.saas.foundation.offline.workmanager.impl.utils.RetryRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A process-wide singleton built once by initialize(). Retry, prune, query and scheduling requests
 * queue their database work on the single WorkTaskExecutor thread. The works themselves run on the
 * configuration's executor, through the one in-process scheduler built in the constructor.
 */
public class WorkManagerImpl extends WorkManager {

    private static final String TAG = "WorkManagerImpl";

    /**
     * getInstance() reads this without a lock, and volatile makes the instance written in
     * initialize() visible to it. It is null until initialize() runs.
     */
    private static volatile WorkManagerImpl sInstance;

    private final Context mContext;
    private final Configuration mConfiguration;
    private final WorkDatabase mWorkDatabase;
    /**
     * A single thread, so the bookkeeping tasks submitted here run one at a time, in the order
     * they were queued.
     */
    private final WorkTaskExecutor mWorkTaskExecutor = new WorkTaskExecutor();
    private final List<Scheduler> mSchedulers;

    private WorkManagerImpl(Context context, Configuration configuration) {
        // Falls back to the given context when it reports no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mConfiguration = configuration;
        // Installs the configured logger globally, before the database or any work can log.
        Logger.setLogger(configuration.getLogger());
        mWorkDatabase = WorkDatabase.create(mContext);
        // The only scheduler. It turns each handed work into one task on the configuration's
        // executor, so that executor decides how many works run at once. It passes only the id, so
        // runWork reloads the row and sees its current state.
        mSchedulers = Collections.singletonList((Scheduler) workSpecs -> {
            for (WorkSpec workSpec : workSpecs) {
                mConfiguration.getExecutor().execute(() -> runWork(workSpec.id));
            }
        });
    }

    public static WorkManagerImpl getInstance() {
        return sInstance;
    }

    /**
     * The first call wins; later calls keep the existing instance.
     */
    public static synchronized void initialize(@NonNull Context context, @NonNull Configuration configuration) {
        if (sInstance == null) {
            sInstance = new WorkManagerImpl(context, configuration);
        }
    }

    @NonNull
    public Context getApplicationContext() {
        return mContext;
    }

    @NonNull
    public Configuration getConfiguration() {
        return mConfiguration;
    }

    @NonNull
    @Override
    public WorkDatabase getWorkDatabase() {
        return mWorkDatabase;
    }

    @NonNull
    public List<Scheduler> getSchedulers() {
        return mSchedulers;
    }

    @NonNull
    public WorkTaskExecutor getWorkTaskExecutor() {
        return mWorkTaskExecutor;
    }

    @Override
    public boolean initialized() {
        // Checks the static instance, so the answer is about the process rather than this object.
        return sInstance != null;
    }

    @NonNull
    @Override
    public Operation enqueueDynamic(@NonNull OneTimeWorkRequest request) {
        // Wraps the single request in a continuation and enqueues it at once.
        return new WorkContinuationDynamicImpl(this, Collections.singletonList(request)).enqueue();
    }

    @NonNull
    @Override
    public WorkContinuationDynamic beginWithId(@NonNull String... ids) {
        return new WorkContinuationDynamicImpl(this, ids);
    }

    @Override
    public void retryWork(@NonNull String id) {
        mWorkTaskExecutor.executeOnBackgroundThread(RetryRunnable.forId(this, id));
    }

    @Override
    public void retryWorksForTag(@NonNull String tag) {
        mWorkTaskExecutor.executeOnBackgroundThread(RetryRunnable.forTag(this, tag));
    }

    @NonNull
    @Override
    public Operation pruneWorkForTag(@NonNull String tag) {
        // The Operation is returned before the runnable has run on the background thread. Callers
        // follow its LiveData state to learn when pruning ends.
        PruneWorkRunnable runnable = PruneWorkRunnable.forTag(this, tag);
        mWorkTaskExecutor.executeOnBackgroundThread(runnable);
        return runnable.getOperation();
    }

    @NonNull
    @Override
    public Operation pruneWorkForTagWithState(@NonNull String tag, @NonNull WorkInfo.State state) {
        PruneWorkRunnable runnable = PruneWorkRunnable.forTagWithState(this, tag, state);
        mWorkTaskExecutor.executeOnBackgroundThread(runnable);
        return runnable.getOperation();
    }

    @NonNull
    @Override
    public Operation pruneDatabase() {
        PruneWorkRunnable runnable = PruneWorkRunnable.forDatabase(this);
        mWorkTaskExecutor.executeOnBackgroundThread(runnable);
        return runnable.getOperation();
    }

    @NonNull
    @Override
    public Future<List<WorkInfo>> getWorkInfosByTag(@NonNull String tag) {
        // The query runs only when the background thread reaches the task, and get() on the
        // returned future blocks until then. Each WorkInfo lists just the queried tag, not every
        // tag of its work.
        FutureTask<List<WorkInfo>> task = new FutureTask<>(() -> {
            List<WorkInfo> result = new ArrayList<>();
            for (WorkSpec spec : mWorkDatabase.workSpecDao().getWorkStatusPojoForTag(tag)) {
                result.add(new WorkInfo(spec.id, spec.state, spec.output, Collections.singletonList(tag)));
            }
            return result;
        });
        mWorkTaskExecutor.executeOnBackgroundThread(task);
        return task;
    }

    @Override
    public void cleanDatabase() {
        IWorkManagerDelegate delegate = mConfiguration.getWorkManagerDelegate();
        if (delegate != null) {
            // Does nothing when no delegate is configured.
            mWorkTaskExecutor.executeOnBackgroundThread(delegate::cleanUpDataBase);
        }
    }

    @Override
    public void schedule() {
        mWorkTaskExecutor.executeOnBackgroundThread(() -> {
            // Clears the scheduled marks before the pass, so works left marked by an earlier pass
            // are offered to the scheduler again.
            mWorkDatabase.workSpecDao().resetScheduledState();
            Schedulers.schedule(mConfiguration, mWorkDatabase, mSchedulers);
        });
    }

    /**
     * A pass that keeps the existing marks. runWork calls it after each finished work so that
     * dependents it has just made ENQUEUED get run.
     */
    private void reschedule() {
        mWorkTaskExecutor.executeOnBackgroundThread(
                () -> Schedulers.schedule(mConfiguration, mWorkDatabase, mSchedulers));
    }

    /**
     * Runs one scheduled work on a worker thread and stores its result.
     */
    private void runWork(String id) {
        WorkSpecDao dao = mWorkDatabase.workSpecDao();
        IWorkManagerDelegate delegate = mConfiguration.getWorkManagerDelegate();
        WorkSpec spec = dao.getWorkSpec(id);
        // Only ENQUEUED works run. A row that no longer exists, or a work that is already running
        // or finished, is dropped without any write.
        if (spec == null || spec.state != WorkInfo.State.ENQUEUED) {
            return;
        }
        // While the delegate blocks, the work is unmarked and nothing else changes, so a later
        // pass offers it again.
        if (delegate != null && delegate.isBlocking()) {
            // Left for the next scheduling pass.
            dao.markWorkSpecScheduled(id, WorkSpec.SCHEDULE_NOT_REQUESTED_YET);
            return;
        }
        // The start time is taken before the RUNNING write and is reused for the executed stamp
        // and the delegate callbacks.
        long start = System.currentTimeMillis();
        dao.setState(WorkInfo.State.RUNNING, id);
        dao.markWorkSpecExecuted(id, start);
        if (delegate != null) {
            delegate.notifyWorkExecuteStart(id, start, spec.enqueuedAt);
        }
        // The tags are read once and shared by the worker's parameters and both delegate
        // callbacks.
        List<String> tags = tagsOf(id);

        // The work's own input goes in first, then each prerequisite's output in the order the DAO
        // returns them.
        Data.Builder input = new Data.Builder().putAll(spec.input);
        for (Data prerequisiteOutput : dao.getInputsFromPrerequisites(id)) {
            input.putAll(prerequisiteOutput);
        }
        Worker.Result result;
        String failedReason = null;
        try {
            // The worker is built by reflection and needs a public (Context, WorkerParameters)
            // constructor. A missing class or constructor, or anything thrown by the constructor
            // or by doWork, ends up in the catch and is treated as failure.
            Worker worker = (Worker) Class.forName(spec.workerClassName)
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(mContext, new WorkerParameters(id, input.build(), tags,
                            spec.runAttemptCount, spec.backoffRetryCount));
            result = worker.doWork();
        } catch (Throwable t) {
            Logger.get().error(TAG, "Worker " + spec.workerClassName + " failed for " + id, t);
            // String.valueOf turns a missing message into the text "null" instead of null. That
            // stops the output-data fallback below from replacing it.
            failedReason = String.valueOf(t.getMessage());
            result = Worker.Result.failure();
        }
        long end = System.currentTimeMillis();

        // Retry puts the work back to ENQUEUED, adds one to its count and clears its mark, all in
        // one transaction. It sets no finish time, leaves dependents alone and makes no delegate
        // callback.
        if (result instanceof Worker.Result.Retry) {
            mWorkDatabase.beginTransaction();
            try {
                dao.setState(WorkInfo.State.ENQUEUED, id);
                dao.incrementWorkSpecRunAttemptCount(id);
                dao.markWorkSpecScheduled(id, WorkSpec.SCHEDULE_NOT_REQUESTED_YET);
                mWorkDatabase.setTransactionSuccessful();
            } finally {
                mWorkDatabase.endTransaction();
            }
            // The local copy is kept level with the stored count so calculateBackoffDelay uses the
            // new value. For example, with EXPONENTIAL and the default 30000 ms, going from 2 to 3
            // gives 30000 × 2² = 120000 ms. LINEAR would give 90000 ms.
            spec.runAttemptCount++;
            // After the backoff this runs a scheduling pass rather than rerunning the work
            // directly, so any other eligible works are picked up then too.
            mWorkTaskExecutor.executeOnBackgroundThread(
                    () -> Schedulers.schedule(mConfiguration, mWorkDatabase, mSchedulers),
                    spec.calculateBackoffDelay());
            return;
        }

        // Any result that is neither Retry nor Success, including the failure set in the catch,
        // counts as failure.
        boolean success = result instanceof Worker.Result.Success;
        mWorkDatabase.beginTransaction();
        try {
            // State, output, finish time and the dependents' states commit together, so no
            // dependent's state changes unless this work's final state is stored.
            dao.setState(success ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED, id);
            dao.setOutput(id, result.getOutputData());
            dao.markWorkSpecExecutedFinish(id, end);
            if (success) {
                unblockDependents(id);
            } else {
                failDependents(id);
            }
            mWorkDatabase.setTransactionSuccessful();
        } finally {
            mWorkDatabase.endTransaction();
        }
        if (delegate != null) {
            if (success) {
                delegate.notifyWorkSuccess(id, tags, start, end, spec.runAttemptCount);
            } else {
                if (failedReason == null) {
                    // Without a throwable, the reason is read from the worker's output data under
                    // "failed_response".
                    failedReason = result.getOutputData().getString("failed_response");
                }
                delegate.notifyWorkFailed(id, tags, start, end, spec.runAttemptCount, true, failedReason);
            }
        }
        // A new pass picks up the dependents that unblockDependents made ENQUEUED.
        reschedule();
    }

    /**
     * A dependent becomes ENQUEUED only while it is BLOCKED and all its prerequisites have
     * SUCCEEDED. For example, if C waits on A and B, A succeeding leaves C BLOCKED, and B
     * succeeding then enqueues it. The check runs inside runWork's transaction, so it sees the
     * SUCCEEDED state just written.
     */
    private void unblockDependents(String id) {
        DependencyDao dependencyDao = mWorkDatabase.dependencyDao();
        WorkSpecDao dao = mWorkDatabase.workSpecDao();
        for (String dependentId : dependencyDao.getDependentWorkIds(id)) {
            if (dao.getState(dependentId) == WorkInfo.State.BLOCKED
                    && dependencyDao.hasCompletedAllPrerequisites(dependentId)) {
                dao.setState(WorkInfo.State.ENQUEUED, dependentId);
            }
        }
    }

    /**
     * Recursively fails every unfinished work downstream: for the chain A→B→C, A failing marks B
     * and then C FAILED. Finished dependents are skipped, and the descent stops at them. The
     * failed dependents get no output, finish time or delegate callback.
     */
    private void failDependents(String id) {
        DependencyDao dependencyDao = mWorkDatabase.dependencyDao();
        WorkSpecDao dao = mWorkDatabase.workSpecDao();
        for (String dependentId : dependencyDao.getDependentWorkIds(id)) {
            WorkInfo.State state = dao.getState(dependentId);
            if (state != null && !state.isFinished()) {
                dao.setState(WorkInfo.State.FAILED, dependentId);
                failDependents(dependentId);
            }
        }
    }

    /**
     * A raw query on worktag. A work without tags yields an empty list.
     */
    private List<String> tagsOf(String id) {
        List<String> tags = new ArrayList<>();
        android.database.Cursor cursor = mWorkDatabase.query("SELECT tag FROM worktag WHERE work_spec_id=?", new Object[]{id});
        try {
            while (cursor.moveToNext()) {
                tags.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return tags;
    }
}
