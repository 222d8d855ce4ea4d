package com.meituan.android.aurora;

/**
 * An init task that Aurora runs on the main thread.
 */
public abstract class AuroraUITask extends AuroraTask {

    public AuroraUITask(String id) {
        super(id);
    }

    public AuroraUITask(String id, int priority) {
        super(id, priority);
    }

    @Override
    public final boolean isAsyncTask() {
        return false;
    }
}
