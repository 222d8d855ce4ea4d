// Stand-in for the monitoring SDK's background flush: the registered senders are flushed together.
package com.dianping.monitor.metric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * flushAll flushes each registered sender on the caller's thread; nothing runs by itself.
 */
public final class MetricSenderBgTaskMgr {
    private static final MetricSenderBgTaskMgr INSTANCE = new MetricSenderBgTaskMgr();

    private final List<MetricSender2> senders = new CopyOnWriteArrayList<>();

    private MetricSenderBgTaskMgr() {
    }

    public static MetricSenderBgTaskMgr getInstance() {
        return INSTANCE;
    }

    public void register(MetricSender2 sender) {
        if (sender != null && !senders.contains(sender)) {
            senders.add(sender);
        }
    }

    public void flushAll() {
        for (MetricSender2 sender : senders) {
            sender.flush();
        }
    }
}
