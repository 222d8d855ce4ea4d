package com.meituan.android.aurora;

/**
 * An init task that Aurora runs on its worker threads.
 */
public abstract class AuroraAsyncTask extends AuroraTask {

    public AuroraAsyncTask(String id) {
        super(id);
    }

    public AuroraAsyncTask(String id, int priority) {
        super(id, priority);
    }

    @Override
    public final boolean isAsyncTask() {
        return true;
    }
}
