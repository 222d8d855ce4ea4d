package com.sankuai.saas.foundation.offline.workmanager.impl.utils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.sankuai.saas.foundation.offline.workmanager.Logger;
import com.sankuai.saas.foundation.offline.workmanager.Operation;
import com.sankuai.saas.foundation.offline.workmanager.WorkInfo;
import com.sankuai.saas.foundation.offline.workmanager.impl.OperationImpl;
import com.sankuai.saas.foundation.offline.workmanager.impl.WorkManagerImpl;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpec;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpecDao;

import java.util.List;

/**
 * A {@link Runnable} which can prune and delete {@link WorkSpec}s from the SQLite
 * database.
 */

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class PruneWorkRunnable implements Runnable
{

    /**
     * Holds the outcome of this runnable. It is updated only by run(), so callers see a result
     * only after the runnable has executed.
     */
    private final OperationImpl mOperation;

    /**
     * Each instance creates its own operation, so its state reflects only this runnable's run.
     */
    public PruneWorkRunnable(WorkManagerImpl workManager)
    {
        mOperation = new OperationImpl();
    }

    /**
     * @param workManager The instance of {@link WorkManagerImpl}.
     * @return A {@link PruneWorkRunnable} that can clear all
     * {@link com.sankuai.saas.foundation.offline.workmanager.WorkRequest} data for a
     * {@link WorkManagerImpl}.
     */
    public static PruneWorkRunnable forDatabase(@NonNull final WorkManagerImpl workManager)
    {
        // Wipes every table of the work database, not only work specs.
        return new PruneWorkRunnable(workManager)
        {
            @Override
            Operation.State runInternal()
            {
                // Catches Throwable so that any failure is reported through the operation's state
                // instead of escaping from run().
                try
                {
                    workManager.getWorkDatabase().clearAllTables();
                    return Operation.SUCCESS;
                }
                catch (Throwable throwable)
                {
                    return new Operation.State.FAILURE(throwable);
                }
            }
        };
    }

    /**
     * @param workManager The instance of {@link WorkManagerImpl}.
     * @return A {@link PruneWorkRunnable} that can delete
     * {@link com.sankuai.saas.foundation.offline.workmanager.WorkRequest}s that are
     * finished with no dependents.
     */
    public static PruneWorkRunnable forFinishedWork(@NonNull final WorkManagerImpl workManager)
    {
        return new PruneWorkRunnable(workManager)
        {
            @Override
            Operation.State runInternal()
            {
                try
                {
                    // Any exception from the DAO call becomes a FAILURE state rather than being
                    // thrown.
                    workManager.getWorkDatabase().workSpecDao()
                            .pruneFinishedWorkWithZeroDependentsIgnoringKeepForAtLeast();
                    return Operation.SUCCESS;
                }
                catch (Throwable throwable)
                {
                    return new Operation.State.FAILURE(throwable);
                }
            }
        };
    }

    /**
     * @param workManager The instance of {@link WorkManagerImpl}.
     * @param tag         The work to delete
     * @return A {@link PruneWorkRunnable} that can delete
     * {@link com.sankuai.saas.foundation.offline.workmanager.WorkRequest}s by {@code tag}.
     */
    public static PruneWorkRunnable forTag(
            @NonNull final WorkManagerImpl workManager,
            @NonNull final String tag)
    {

        return new PruneWorkRunnable(workManager)
        {
            @Override
            Operation.State runInternal()
            {
                try
                {
                    WorkSpecDao workSpecDao = workManager.getWorkDatabase().workSpecDao();

                    List<WorkSpec> workSpecs = workSpecDao.getWorkSpecListWithTag(tag);
                    // All or nothing: if any spec with this tag is unfinished, nothing is deleted
                    // and a FAILURE is returned. An empty list passes this check and goes on to
                    // the delete.
                    for (WorkSpec workSpec : workSpecs)
                    {
                        if (!workSpec.state.isFinished())
                        {
                            return new Operation.State.FAILURE(
                                    new RuntimeException("WorkSpec is not finished"));
                        }
                    }

                    // Reached only when every spec with the tag is finished.
                    workSpecDao.deleteWithTag(tag);

                    return Operation.SUCCESS;
                }
                catch (Throwable throwable)
                {
                    Logger.get().error("PruneWorkRunnable", "Failed to prune work for tag " + tag, throwable);
                    return new Operation.State.FAILURE(throwable);
                }
            }
        };
    }

    /**
     * @param workManager The instance of {@link WorkManagerImpl}.
     * @param tag         The work to delete
     * @param state       The {@link WorkInfo.State} to delete.
     * @return A {@link PruneWorkRunnable} that can delete tagged
     * {@link com.sankuai.saas.foundation.offline.workmanager.WorkRequest}s whose
     * {@link WorkInfo.State} matches a specific state.
     */
    public static PruneWorkRunnable forTagWithState(
            @NonNull final WorkManagerImpl workManager,
            @NonNull final String tag,
            @NonNull final WorkInfo.State state)
    {

        return new PruneWorkRunnable(workManager)
        {
            @Override
            Operation.State runInternal()
            {
                try
                {
                    WorkSpecDao workSpecDao = workManager.getWorkDatabase().workSpecDao();
                    // The given state selects which rows go. No finished check is made here,
                    // unlike in forTag.
                    workSpecDao.deleteWithTagAndState(tag, state);
                    return Operation.SUCCESS;
                }
                catch (Throwable throwable)
                {
                    Logger.get().error("PruneWorkRunnable", "Failed to prune work for tag " + tag, throwable);
                    return new Operation.State.FAILURE(throwable);
                }
            }
        };
    }

    /**
     * Callers use this operation to observe the result. It stays unset until run() has executed on
     * some thread.
     */
    public Operation getOperation()
    {
        return mOperation;
    }

    @Override
    public void run()
    {
        // The subclasses catch Throwable, so runInternal returns a state instead of throwing, and
        // the operation always receives one.
        mOperation.setState(runInternal());
    }

    /**
     * Must return SUCCESS or FAILURE rather than throw. It touches the database, so it must not
     * run on the main thread.
     */
    @WorkerThread
    abstract Operation.State runInternal();
}
