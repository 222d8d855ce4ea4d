/*
 * Wraps an executor so its commands can be switched off. While the shutdown flag is set, execute
 * drops new commands, and a command queued before shutdown is dropped when it comes to run. reset
 * clears the flag, and MLKitScannerProcessor uses this to discard ML Kit task listeners after
 * stop.
 */
package com.sankuai.saas.foundation.ebar.decode.mlkit;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 造成的效果: execute 取消之前 addOnSuccessListener 里的逻辑
 */
public class ScopedExecutor implements Executor {

    private final Executor executor;
    /**
     * An AtomicBoolean makes the flag visible across the threads that set it and the ones that run
     * commands.
     */
    private final AtomicBoolean shutdown = new AtomicBoolean();

    public ScopedExecutor(@NonNull Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(@NonNull Runnable command) {
        // This first check avoids queuing work at all once the executor is shut down.
        if (shutdown.get()) {
            return;
        }
        executor.execute(() -> {
            // This second check catches a shutdown that happened between submission and running.
            // Dropped commands are discarded, not kept for later.
            if (shutdown.get()) {
                return;
            }
            command.run();
        });
    }

    public boolean isShutdown() {
        return shutdown.get();
    }

    public void reset() {
        shutdown.set(false);
    }

    public void shutdown() {
        shutdown.set(true);
    }
}
