/*
 * Gives a task stream the host's environment once MTWebViewEnvInstance reports it ready; since
 * StreamTask's run waits on a latch, any task calling getResult here blocks until that report
 * arrives.
 */
package com.meituan.mtwebkit.internal.update.tasks;

import com.meituan.mtwebkit.MTValueCallback;
import com.meituan.mtwebkit.internal.env.IMTWebViewEnvInfo;
import com.meituan.mtwebkit.internal.env.MTWebViewEnvInstance;
import com.meituan.mtwebkit.internal.task.StreamTask;
import com.meituan.mtwebkit.internal.task.TaskCallback;

/**
 * The host's environment (user, device, city, app), once the host has set it.
 */
public class MTWebViewEnvInfoTask extends StreamTask<IMTWebViewEnvInfo> {
    @Override
    protected void executeAsync(final TaskCallback<IMTWebViewEnvInfo> callback) {
        // Only onSuccess is ever called, so this task has no failure of its own; its result is
        // whatever value the readiness callback hands over.
        MTWebViewEnvInstance.getInstance().whenEnvReady(new MTValueCallback<IMTWebViewEnvInfo>() {
            @Override
            public void onReceiveValue(IMTWebViewEnvInfo value) {
                callback.onSuccess(value);
            }
        });
    }
}
