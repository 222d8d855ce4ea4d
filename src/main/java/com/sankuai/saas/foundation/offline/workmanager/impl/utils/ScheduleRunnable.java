package com.sankuai.saas.foundation.offline.workmanager.impl.utils;

import androidx.annotation.RestrictTo;

import com.sankuai.saas.foundation.offline.workmanager.impl.Schedulers;
import com.sankuai.saas.foundation.offline.workmanager.impl.WorkManagerImpl;

/**
 * A {@link Runnable} which schedules the pending work requests of a
 * {@link WorkManagerImpl} with its schedulers.
 */

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ScheduleRunnable implements Runnable
{

    /**
     * The same manager supplies the configuration, database and schedulers each time run() is
     * called.
     */
    private WorkManagerImpl mWorkManager;

    public ScheduleRunnable(WorkManagerImpl workManagerImpl)
    {
        mWorkManager = workManagerImpl;
    }

    @Override
    public void run()
    {
        // Reads the schedulers at run time, so any change made after construction is picked up.
        Schedulers.schedule(
                mWorkManager.getConfiguration(),
                mWorkManager.getWorkDatabase(),
                mWorkManager.getSchedulers());
    }
}
