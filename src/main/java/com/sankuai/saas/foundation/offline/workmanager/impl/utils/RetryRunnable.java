/*
 * Resets failed or cancelled work specs, chosen by id or by tag, so they can run again, then asks
 * the schedulers to pick up pending work. Each factory returns an anonymous subclass whose
 * runInternal reads the specs, checks their state and prerequisites, and resets them inside one
 * database transaction. Rescheduling happens only after that transaction ends, and only if the
 * method neither returned early nor threw.
 */
package com.sankuai.saas.foundation.offline.workmanager.impl.utils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.sankuai.saas.foundation.offline.workmanager.Logger;
import com.sankuai.saas.foundation.offline.workmanager.WorkInfo;
import com.sankuai.saas.foundation.offline.workmanager.impl.Schedulers;
import com.sankuai.saas.foundation.offline.workmanager.impl.WorkDatabase;
import com.sankuai.saas.foundation.offline.workmanager.impl.WorkManagerImpl;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.DependencyDao;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpec;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpecDao;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Runnable} which resets {@link WorkSpec}s that are
 * {@link WorkInfo.State#FAILED} or {@link WorkInfo.State#CANCELLED} so they can run again,
 * then reschedules pending work.
 */

public abstract class RetryRunnable implements Runnable
{

    /**
     * Passes the manager's configuration, database and scheduler list to Schedulers.schedule; both
     * factories call it after the transaction ends, so scheduling reads the committed resets.
     */
    void reschedulePendingWorkers(WorkManagerImpl workManagerImpl)
    {
        Schedulers.schedule(workManagerImpl.getConfiguration(),
                            workManagerImpl.getWorkDatabase(),
                            workManagerImpl.getSchedulers());
    }

    /**
     * @param workManager The instance of {@link WorkManagerImpl}.
     * @param id          The id of the work that needs to be retried
     * @return A {@link RetryRunnable} that retries the
     * {@link com.sankuai.saas.foundation.offline.workmanager.WorkRequest} with the given id.
     */
    public static RetryRunnable forId(
            @NonNull final WorkManagerImpl workManager,
            @NonNull final String id)
    {

        return new RetryRunnable()
        {
            @Override
            void runInternal()
            {

                WorkDatabase workDatabase = workManager.getWorkDatabase();
                WorkSpecDao workSpecDao = workDatabase.workSpecDao();
                DependencyDao dependencyDao = workDatabase.dependencyDao();

                // The lookup and the reset share one transaction, so the state that is checked is
                // the state that gets reset.
                workDatabase.beginTransaction();
                try
                {
                    WorkSpec workSpec = workSpecDao.getWorkSpec(id);
                    if (workSpec == null)
                    {
                        Logger.get().error("RetryRunnable", "No work specs with id " + id);
                        // Returning here still runs the finally block, which ends the transaction
                        // without marking it successful, and it skips rescheduling because nothing
                        // was changed.
                        return;
                    }

                    WorkInfo.State state = workSpec.state;
                    // Specs in any other state, such as running or succeeded, are left as they
                    // are, but the transaction is still committed and rescheduling still runs.
                    if (state == WorkInfo.State.FAILED || state == WorkInfo.State.CANCELLED)
                    {
                        // Work whose prerequisites are not all done goes back to being blocked.
                        if (dependencyDao.hasCompletedAllPrerequisites(workSpec.id))
                        {
                            workSpecDao.resetWorkSpec(workSpec.id);
                        }
                        else
                        {
                            workSpecDao.resetBlockWorkSpec(workSpec.id);
                        }
                    }

                    workDatabase.setTransactionSuccessful();
                }
                finally
                {
                    // This runs even when a DAO call throws; the exception then leaves runInternal
                    // and the reschedule below is never reached.
                    workDatabase.endTransaction();

                }
                reschedulePendingWorkers(workManager);
            }
        };
    }

    /**
     * @param workManager The instance of {@link WorkManagerImpl}.
     * @param tag         The work to retry
     * @return A {@link RetryRunnable} that retries the failed or cancelled
     * {@link com.sankuai.saas.foundation.offline.workmanager.WorkRequest}s with the given tag.
     */
    public static RetryRunnable forTag(
            @NonNull final WorkManagerImpl workManager,
            @NonNull final String tag)
    {

        return new RetryRunnable()
        {
            @Override
            void runInternal()
            {

                WorkDatabase workDatabase = workManager.getWorkDatabase();
                WorkSpecDao workSpecDao = workDatabase.workSpecDao();
                DependencyDao dependencyDao = workDatabase.dependencyDao();

                workDatabase.beginTransaction();
                try
                {
                    List<WorkSpec> workSpecs = workSpecDao.getWorkSpecListWithTag(tag);

                    // A tag with no matching specs is logged and ends the run without
                    // rescheduling, the same as an unknown id.
                    if (workSpecs == null || workSpecs.isEmpty())
                    {
                        Logger.get().error("RetryRunnable", "No work specs with tag " + tag);
                        return;
                    }

                    // Retry only Failed/Cancelled workSpecs
                    List<WorkSpec> idsForRetry = new ArrayList<>();
                    // Example: a tag on three specs that are succeeded, failed and cancelled
                    // yields two entries here; the succeeded one is not touched.
                    for (WorkSpec spec : workSpecs)
                    {
                        WorkInfo.State state = spec.state;
                        if (state == WorkInfo.State.FAILED || state == WorkInfo.State.CANCELLED)
                        {
                            idsForRetry.add(spec);
                        }
                    }

                    // Each selected spec gets its own prerequisite check, so under one tag some
                    // specs may become runnable while others are blocked again.
                    for (WorkSpec idForRetry : idsForRetry)
                    {
                        if (dependencyDao.hasCompletedAllPrerequisites(idForRetry.id))
                        {
                            workSpecDao.resetWorkSpec(idForRetry.id);
                        }
                        else
                        {
                            workSpecDao.resetBlockWorkSpec(idForRetry.id);
                        }
                    }
                    workDatabase.setTransactionSuccessful();
                }
                finally
                {
                    workDatabase.endTransaction();
                }

                // This is reached even when no spec passed the state filter, so a tag whose specs
                // all succeeded still triggers a scheduling pass.
                reschedulePendingWorkers(workManager);
            }
        };
    }

    /**
     * No operation state is recorded here, unlike the prune runnable; any exception from
     * runInternal goes to whoever calls run.
     */
    @Override
    public void run()
    {
        runInternal();
    }

    /**
     * Implementations do database reads and writes, so they are meant to run on a background
     * thread.
     */
    @WorkerThread
    abstract void runInternal();
}
