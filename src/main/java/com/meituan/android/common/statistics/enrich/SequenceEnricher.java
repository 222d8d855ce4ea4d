/*
 * Stamps each event with an increasing seq number in lx_inner_data. The counter and its last check
 * time are loaded lazily from SequenceStore. The counter restarts when AppUtil.checkOverdue
 * reports the check time as overdue. Both values are written back to the store on
 * StatisticsExecutor after every call.
 */
package com.meituan.android.common.statistics.enrich;

import android.content.Context;

import com.meituan.android.common.statistics.StatisticsExecutor;
import com.meituan.android.common.statistics.utils.SequenceStore;
import com.meituan.android.common.unionid.oneid.util.AppUtil;

import org.json.JSONObject;

public final class SequenceEnricher extends DataEnricher{

    /**
     * -1 means the counter has not yet been loaded from the store.
     */
    private volatile long sequence = -1;
    /**
     * 0 means not yet loaded, and the value holds wall-clock milliseconds once set.
     */
    volatile long lastCheckTime = 0;


    private synchronized void resetSequence() {
        sequence = -1;
    }

    @Override
    protected final boolean isEnabled() {
        return enabled;
    }

    @Override
    protected final void appendFields(Context context, JSONObject originData, JSONObject enricherResult) {

        if (enricherResult == null) return;


        try {
            long seq  = nextSequence(context);
            enricherResult.put("seq", seq);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Synchronized so that concurrent events get distinct numbers and see a consistent check time.
     */
    private synchronized long nextSequence(final Context context) {
        if (lastCheckTime == 0) {
            lastCheckTime = SequenceStore.getInstance(context).getLastCheckTime();
        }
        // A stored time of 0 means none was ever saved, and that counts as overdue.
        boolean isOverdue = lastCheckTime == 0 || AppUtil.checkOverdue(lastCheckTime);
        if (isOverdue) {
            // After a reset, -1 plus the increment below makes the first seq 0. Without a reset, a
            // stored 41 gives 42.
            resetSequence();
            lastCheckTime = System.currentTimeMillis();
        } else {
            //第一次进入sequence为-1的情况
            if (sequence == -1) {
                sequence = SequenceStore.getInstance(context).getSequence();
            }
        }
        sequence += 1;
        final long current = sequence;
        final boolean refreshCheckTime = isOverdue;
        final long checkTime = lastCheckTime;
        // 异步保存序号，过期时刷新检查时间
        StatisticsExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Saves the captured value, because the field may have advanced by the time
                    // this task runs.
                    SequenceStore.getInstance(context).saveSequence(current);
                    // The check time is refreshed in memory at once and stored from this background
                    // task, so later calls no longer see it as overdue.
                    if (refreshCheckTime) {
                        SequenceStore.getInstance(context).saveLastCheckTime(checkTime);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        });
        return sequence;
    }

    // 内部类实现单例
    static final class InstanceHolder {
        static SequenceEnricher instance = new SequenceEnricher();
    }
}
