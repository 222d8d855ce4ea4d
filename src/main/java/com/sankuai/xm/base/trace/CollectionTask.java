package com.sankuai.xm.base.trace;

/**
 * A job the SDK's scheduler runs once after its delay, unless cancelled first; while it waits,
 * {@link #refresh()} keeps it scheduled for the work added since.
 */
public abstract class CollectionTask implements Runnable {
    private volatile boolean cancelled;

    public abstract void execute();

    @Override
    public void run() {
        if (!cancelled) {
            execute();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public void refresh() {
        cancelled = false;
    }
}
