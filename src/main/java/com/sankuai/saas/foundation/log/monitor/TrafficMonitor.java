/*
 * Tracks this app uid's network traffic for the current day in megabytes and logs it on each
 * report(). The constructor restores the day's earlier total from WeaklyConfigService when it was
 * saved on the same day, and takes the TrafficStats byte counters as a baseline. getValue() adds
 * the bytes since that baseline to the restored total. report() resets baseline and total when the
 * day changes, saves the new total with the current time, then logs it.
 */
package com.sankuai.saas.foundation.log.monitor;

import android.net.TrafficStats;
import android.os.Process;

import com.meituan.android.time.SntpClock;
import com.sankuai.saas.common.util.DateUtils;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.monitor.model.TrafficData;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * 流量监控
 *
 */
public class TrafficMonitor implements IPerformanceMonitor<Float> {
    /**
     * 1048576 = 1024 × 1024, the bytes-per-MB divisor used in getValue().
     */
    private final float MEGA_BYTES = 1048576;
    private final WeaklyConfigService trafficStorage = BundlePlatform.getService(WeaklyConfigService.class);
    private final int uid = Process.myUid();
    private float todayTrafficUsage;
    private long baseRxBytes, baseTxBytes;
    private long baseTime;
    private static final String STORAGE_KEY = "traffic_statistics";

    public TrafficMonitor() {
        TrafficData data = trafficStorage.getObject(STORAGE_KEY, TrafficData.class);
        // A saved total is reused only if it was written on today's date; a missing record or one
        // from another day starts the day at zero.
        if (null != data && DateUtils.isSameDay(data.time, SntpClock.currentTimeMillis())) {
            //天数相同，交由持久化的值
            todayTrafficUsage = data.trafficUsage;
        } else
            //天数不同，置零
            todayTrafficUsage = 0;
        // The baseline is taken now, so traffic from before this instance exists is represented
        // only by the restored total.
        baseRxBytes = TrafficStats.getUidRxBytes(uid);
        baseTxBytes = TrafficStats.getUidTxBytes(uid);
        baseTime = SntpClock.currentTimeMillis();
    }

    @Override
    public void report() {
        long now = SntpClock.currentTimeMillis();
        // When the day has changed since the baseline, the carried total is dropped and the
        // counters and time are rebased to the present.
        if (!DateUtils.isSameDay(baseTime, now)) {
            todayTrafficUsage = 0;
            baseRxBytes = TrafficStats.getUidRxBytes(uid);
            baseTxBytes = TrafficStats.getUidTxBytes(uid);
            baseTime = now;
        }
        float value = getValue();
        // The saved value is the full day total, so an instance created later the same day
        // restores it and adds only its own new bytes, without counting the earlier ones twice.
        trafficStorage.putObject(STORAGE_KEY, new TrafficData(SntpClock.currentTimeMillis(), value));
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(PerformanceMonitorServiceImpl.SCENE)
                .setModule(PerformanceMonitorServiceImpl.MODULE)
                .setEvent(PerformanceMonitorServiceImpl.EVENT)
                .setLevel(1)
                .setType(0)
                .putValues(getTags())
                .setReportValue(value)
                .report();
    }

    @Override
    public Float getValue() {
        // Today's MB is the traffic since construction (or the last day change) plus the earlier total. For example,
        // 3,145,728 new bytes with 2.5 stored gives 3 + 2.5 = 5.5.
        return (TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid) - baseRxBytes - baseTxBytes) / MEGA_BYTES + todayTrafficUsage;
    }

    @Override
    public Map<String, Object> getTags() {
        Map<String, Object> map = new HashMap<>();
        long rxBytes, txBytes;
        rxBytes = TrafficStats.getUidRxBytes(uid);
        txBytes = TrafficStats.getUidTxBytes(uid);
        // These tags are raw byte deltas since construction (or the last day change) and leave out the persisted earlier
        // total.
        map.put("traffic_rx", rxBytes - baseRxBytes);
        map.put("traffic_tx", txBytes - baseTxBytes);
        map.put("traffic", "total");
        return map;
    }
}
