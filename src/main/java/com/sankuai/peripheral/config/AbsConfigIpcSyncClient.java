/*
 * Reads config in a secondary process. The constructor queues one task on a private executor that
 * calls register() and then pull(), so the subclass is listening before it asks for the current
 * values. Maps that arrive later go through onConfigsReceived, which queues their storage on the
 * same executor, so they are handled in arrival order and after that setup task.
 */
package com.sankuai.peripheral.config;

import com.sankuai.peripheral.util.CollectionUtils;
import com.sankuai.peripheral.util.SafeRunnable;
import com.sankuai.peripheral.util.Threads;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 进程间同步机制的Config读取
 * 子进程或其他自定义进程类型可使用此方式读取配置
 */
public abstract class AbsConfigIpcSyncClient extends ConfigSource {

    static final String TAG = "ConfigIpcSyncClient";

    private final Executor executor = Threads.newExecutor(TAG, 2000);

    public AbsConfigIpcSyncClient() {
        executor.execute(new SafeRunnable() {
            @Override
            protected void doWork() throws InterruptedException {
                CfgLog.logInfo(TAG, "Init ConfigIpcSyncClient...");
                // register() runs before pull() so that a reply to the pull request has a receiver
                // to land in.
                register();
                CfgLog.logInfo(TAG, "Pull config...");
                pull();
            }
        });
    }

    protected final void onConfigsReceived(final Map<String, String> configMap) {
        CfgLog.logInfo(TAG, "ConfigIpcSyncClient receive configMap:" + CollectionUtils.mapToString(configMap));
        executor.execute(new SafeRunnable() {
            @Override
            protected void doWork() throws InterruptedException {
                for (Map.Entry<String, String> entry : configMap.entrySet()) {
                    // Every entry is stored at PRIORITY_REMOTE with notify set, so a registered
                    // ConfigCenter dispatcher sees it; store drops entries whose key or value is
                    // null or empty.
                    store(new Config(entry.getKey(), ConfigCenter.PRIORITY_REMOTE, entry.getValue()), true);
                }
            }
        });
    }

    protected abstract void register();

    protected abstract void pull();
}
