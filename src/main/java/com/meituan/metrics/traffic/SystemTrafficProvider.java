package com.meituan.metrics.traffic;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.metrics.util.BasicTrafficUnit;
import com.meituan.metrics.util.TimeUtil;
import com.sankuai.common.utils.NetWorkUtils;

/**
 * Reads the system's traffic counters of this app (its uid): today's received and sent bytes,
 * counted from the counters it read first today (kept per date in {@link #STORAGE_NAME}, with the
 * time that reading was taken, {@code systraffic_beginTs}).
 */
public class SystemTrafficProvider {
    public static final String STORAGE_NAME = "metrics_sys_traffic";

    private final Context context;

    public SystemTrafficProvider(Context context) {
        this.context = context;
    }

    /**
     * Fills rx, tx and total with today's bytes; false (the unit left as it was) where the system
     * does not count this app's traffic.
     */
    /**
     * With bgMobile, fills the background mobile counters instead: the app's bytes since boot while
     * the device is on a mobile network, none on Wi-Fi (the background manager counts no difference
     * from or to a reading of none); without, as {@link #fillTrafficUnit(BasicTrafficUnit)}.
     */
    public boolean fillTrafficUnit(BasicTrafficUnit unit, boolean bgMobile) {
        if (!bgMobile) {
            return fillTrafficUnit(unit);
        }
        if (!NetWorkUtils.isWifiConnected(context)) {
            unit.rxBgMobileBytes = Math.max(0, TrafficStats.getUidRxBytes(Process.myUid()));
            unit.txBgMobileBytes = Math.max(0, TrafficStats.getUidTxBytes(Process.myUid()));
            unit.backgroundMobileBytes = unit.rxBgMobileBytes + unit.txBgMobileBytes;
        }
        return true;
    }

    public boolean fillTrafficUnit(BasicTrafficUnit unit) {
        int uid = Process.myUid();
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        if (rx < 0 || tx < 0) {
            return false;
        }
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 2);
        TrafficCipUtilInstance util = TrafficCipUtilInstance.getInstance();
        String date = TimeUtil.currentSysDate();
        long beginRx = (Long) util.getValue(storage, date, "systraffic_beginRx", -1L);
        long beginTx = (Long) util.getValue(storage, date, "systraffic_beginTx", -1L);
        // a first reading today, or counters that went back (the device restarted): count from here
        if (beginRx < 0 || beginTx < 0 || rx < beginRx || tx < beginTx) {
            beginRx = rx;
            beginTx = tx;
            util.setValue(storage, date, "systraffic_beginRx", rx);
            util.setValue(storage, date, "systraffic_beginTx", tx);
            util.setValue(storage, date, "systraffic_beginTs", TimeUtil.currentTimeMillis());
        }
        unit.rxBytes = rx - beginRx;
        unit.txBytes = tx - beginTx;
        unit.total = unit.rxBytes + unit.txBytes;
        return true;
    }
}
