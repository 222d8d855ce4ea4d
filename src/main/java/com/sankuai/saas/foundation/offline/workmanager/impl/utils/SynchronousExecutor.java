package com.sankuai.saas.foundation.offline.workmanager.impl.utils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.concurrent.Executor;

/**
 * A very simple synchronous {@link Executor} that runs each command on the calling thread.
 */

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SynchronousExecutor implements Executor
{

    /**
     * Immediately executes the {@link Runnable} passed in.
     */
    @Override
    public void execute(@NonNull Runnable command)
    {
        // Runs on the caller's thread, and any exception reaches the caller of execute.
        command.run();
    }
}
