package com.meituan.mtwebkit.internal.update.tasks;

import com.meituan.met.mercury.load.core.DDLoaderManager;
import com.meituan.mtwebkit.internal.task.Depend;
import com.meituan.mtwebkit.internal.task.StreamTask;

/**
 * Makes sure the delivery loader (Diva) is set up before the engine's packages are asked of it:
 * the host app sets it up at its start, else it is set up here on the host's context.
 */
public class InitDivaEnvTask extends StreamTask<Boolean> {
    @Depend
    private MTWebViewEnvInfoTask envInfoTask;

    @Override
    protected Boolean execute() throws Throwable {
        if (DDLoaderManager.getContext() == null) {
            DDLoaderManager.init(envInfoTask.getResult().getApplicationContext(), null);
        }
        return true;
    }
}
