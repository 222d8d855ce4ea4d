// The work engine's scheduling pass: marks eligible works as scheduled and hands them to the schedulers.
package com.sankuai.saas.foundation.offline.workmanager.impl;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.offline.workmanager.Configuration;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpec;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpecDao;

import java.util.List;

public final class Schedulers {

    private Schedulers() {
    }

    /**
     * The eligible works, at most getMaxSchedulerLimit() of them, are read and stamped with the
     * current time in one transaction, so the read and the marks are committed together or not at
     * all. Only after the commit are the works handed to the schedulers.
     */
    public static void schedule(@NonNull Configuration configuration, @NonNull WorkDatabase workDatabase,
                                List<Scheduler> schedulers) {
        // With no scheduler, nothing is marked, so no work is stamped as scheduled while nobody
        // can run it.
        if (schedulers == null || schedulers.isEmpty()) {
            return;
        }
        WorkSpecDao workSpecDao = workDatabase.workSpecDao();
        List<WorkSpec> eligibleWorkSpecs;
        workDatabase.beginTransaction();
        try {
            eligibleWorkSpecs = workSpecDao.getEligibleWorkForScheduling(configuration.getMaxSchedulerLimit());
            long now = System.currentTimeMillis();
            for (WorkSpec workSpec : eligibleWorkSpecs) {
                workSpecDao.markWorkSpecScheduled(workSpec.id, now);
            }
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }
        // Runs outside the transaction, so schedulers that start work on other threads see the
        // committed marks. A pass that finds nothing calls no scheduler.
        if (eligibleWorkSpecs != null && !eligibleWorkSpecs.isEmpty()) {
            // Every scheduler receives the same array.
            WorkSpec[] array = eligibleWorkSpecs.toArray(new WorkSpec[0]);
            for (Scheduler scheduler : schedulers) {
                scheduler.schedule(array);
            }
        }
    }
}
