/*
 * Watches a fixed set of keys in ConfigCenter and forwards their values to other processes. The
 * constructor queues a task that registers this object as listener for each key and then lets the
 * subclass register its receiver. A single change is sent as a one-entry map, while pushAllConfigs
 * reads the current value of every key and sends them together. All sends run on one executor, so
 * they go out in the order they were queued.
 */
package com.sankuai.peripheral.config;

import com.sankuai.peripheral.annotation.NotNull;
import com.sankuai.peripheral.util.SafeRunnable;
import com.sankuai.peripheral.util.Threads;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * 进程共享机制的Config获取
 * 监听指定key的配置变更，并将配置同步给其他进程
 */
public abstract class AbsConfigIpcSyncServer implements OnConfigChangeListener {

    static final String TAG = "ConfigIpcSyncServer";

    private final Executor executor = Threads.newExecutor(TAG, 5000);

    protected final Set<String> keys;

    AbsConfigIpcSyncServer(Set<String> keys) {
        this.keys = keys;
        executor.execute(new SafeRunnable() {
            @Override
            protected void doWork() throws InterruptedException {
                registerListeners();
                registerReceiver();
            }
        });
    }

    private void registerListeners() {
        for (String key : keys) {
            // ConfigCenter keeps listeners only through weak references, so this object must stay
            // strongly reachable elsewhere or change callbacks stop; a null default leaves the
            // default source untouched.
            ConfigCenter.registerListener(key, null, this);
        }
    }

    protected abstract void registerReceiver();

    @Override
    public void onConfigChanged(final String key, final String value) {
        executor.execute(new SafeRunnable() {
            @Override
            protected void doWork() throws InterruptedException {
                sendConfigs(Collections.singletonMap(key, value));
            }
        });
    }

    protected void pushAllConfigs() {
        executor.execute(new SafeRunnable() {
            @Override
            protected void doWork() throws InterruptedException {
                Map<String, String> configs = new HashMap<>();
                for (String key : keys) {
                    // getConfig returns null for a key no source holds, so the sent map can carry
                    // null values.
                    configs.put(key, ConfigCenter.getConfig(key));
                }
                sendConfigs(configs);
            }
        });
    }

    protected abstract void sendConfigs(@NotNull Map<String, String> configMap);
}
