/*
 * An Aurora UI start-up task whose execute body is empty, so running it has no effect. Its
 * constructors pass the name and priority to AuroraUITask.
 */
package com.sankuai.saas.foundation.debug.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraUITask;

public class MemoryLeakInitTask extends AuroraUITask {

    public MemoryLeakInitTask(String name) {
        super(name);
    }

    public MemoryLeakInitTask(String name, int priority) {
        super(name, priority);
    }

    @Override
    public void execute(Application application) {
    }

    private void initMemoryLeakMonitor() {
    }
}
