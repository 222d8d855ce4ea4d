/*
 * Sends PeripheralInfo events to a ReporterChannel on a background executor. start stores the
 * channel and creates an executor when Threads reports the old one dead, report passes each event
 * to the channel, and stop shuts the executor down. All state is static and guarded by one lock,
 * so every EventReporter instance shares one channel, executor and started flag. Events reported
 * before start or after stop are dropped.
 */
package com.sankuai.erp.peripheral.monitor;

import com.sankuai.ng.business.common.monitor.bean.peripheral.PeripheralInfo;
import com.sankuai.peripheral.util.Threads;

import java.util.Collections;
import java.util.concurrent.ScheduledExecutorService;

public class EventReporter {
    private static volatile boolean started;
    private final static Object lock = new Object();
    private static ScheduledExecutorService executor;
    private static ReporterChannel channel;

    /**
     * Only the first call after class load or after stop takes effect; later calls keep the
     * existing channel.
     */
    public void start(ReporterChannel channel) {
        synchronized (lock) {
            if (started) {
                return;
            }

            started = true;
            EventReporter.channel = channel;
            if (Threads.isDead(executor)) {
                executor = Threads.newScheduledExecutor("EventReporter");
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            started = false;
            if (Threads.isAlive(executor)) {
                executor.shutdownNow();
            }
        }
    }

    public void report(final PeripheralInfo info) {
        synchronized (lock) {
            if (info == null || !started) {
                return;
            }

            // The task runs later on the executor thread. Exceptions thrown by the channel are
            // printed by AbstractSafeRunnable and never reach the caller of report.
            executor.execute(new AbstractSafeRunnable() {
                @Override
                protected void doRun() {
                    channel.onPeripheralInfos(Collections.singletonList(info));
                }
            });
        }
    }
}
