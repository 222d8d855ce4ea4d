/*
 * Delivers NetworkState samples to a NetworkMonitorChannel on a single background thread. start
 * records the channel and builds the executor if none is running. report queues one task for each
 * non-null sample while started. stop shuts the executor down, so a later start builds a new one.
 * Unlike EventReporter, the state here belongs to each instance.
 */
package com.sankuai.erp.peripheral.monitor;

import com.sankuai.erp.peripheral.monitor.bean.NetworkState;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkStateReporter {
    private ThreadPoolExecutor executor;
    private NetworkMonitorChannel channel;
    private volatile boolean started = false;

    private boolean isAlive(ThreadPoolExecutor executor) {
        return executor != null && !executor.isShutdown() && !executor.isTerminating() && !executor.isTerminated();
    }

    public synchronized void start(NetworkMonitorChannel channel) {
        if (started) {
            return;
        }

        started = true;
        this.channel = channel;
        if (!isAlive(executor)) {
            // One thread and up to 1024 waiting reports. When the queue is full, the oldest
            // waiting report is dropped to admit the new one, so the 1025th pending report evicts
            // the first. With core timeout enabled, the thread exits after five idle minutes and
            // is created again on the next report.
            executor = new ThreadPoolExecutor(1, 1, 5L, TimeUnit.MINUTES, new LinkedBlockingQueue<>(1024),
                    new CustomThreadFactory("NetworkStateReporter"), new ThreadPoolExecutor.DiscardOldestPolicy());
            executor.allowCoreThreadTimeOut(true);
        }
    }


    public synchronized void stop() {
        started = false;
        if (isAlive(executor)) {
            executor.shutdownNow();
        }
    }

    public synchronized void report(final NetworkState networkState) {
        if (networkState == null) {
            return;
        }

        if (!started) {
            return;
        }

        executor.execute(new AbstractSafeRunnable() {
            @Override
            protected void doRun() {
                channel.onNetworkStates(Collections.singletonList(networkState));
            }
        });
    }
}
