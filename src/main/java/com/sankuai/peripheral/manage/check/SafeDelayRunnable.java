/*
 * A Runnable that, when run, first waits until a trigger time fixed at construction and then calls
 * onDue inside SafeRunnable's error handling. It also implements Delayed, so instances can be
 * ordered by trigger time. The times come from System.nanoTime, so wall-clock changes do not move
 * them.
 */
package com.sankuai.peripheral.manage.check;

import com.sankuai.peripheral.util.SafeRunnable;
import com.sankuai.peripheral.util.Threads;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

abstract class SafeDelayRunnable extends SafeRunnable implements Delayed {
    private final long triggerTime;

    SafeDelayRunnable() {
        triggerTime = currentMillis();
    }

    SafeDelayRunnable(long delayMs) {
        this.triggerTime = currentMillis() + delayMs;
    }

    private static long currentMillis() {
        // The value is monotonic milliseconds with no fixed origin, so only differences between
        // two readings mean anything.
        return System.nanoTime() / 1000_000L;
    }

    @Override
    protected final void doWork() throws InterruptedException {
        long delay = getDelay(TimeUnit.MILLISECONDS);
        // A negative delay means the time has already passed, so onDue runs at once without
        // sleeping.
        if (delay >= 0) {
            Threads.sleep(delay);
        }
        onDue();
    }

    protected abstract void onDue();

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(triggerTime - currentMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        if (this == o) {
            return 0;
        }
        if (o instanceof SafeDelayRunnable) {
            // Comparing the stored trigger times directly avoids two clock reads, which could give
            // an inconsistent order.
            long d = (triggerTime - ((SafeDelayRunnable) o).triggerTime);
            return d < 0 ? -1 : ((d > 0) ? 1 : 0);
        } else {
            // Other Delayed types are compared by their remaining delay, which each side reads
            // from its own clock.
            long d = (getDelay(TimeUnit.MILLISECONDS) - o.getDelay(TimeUnit.MILLISECONDS));
            return (d == 0) ? 0 : ((d < 0) ? -1 : 1);
        }
    }

}
