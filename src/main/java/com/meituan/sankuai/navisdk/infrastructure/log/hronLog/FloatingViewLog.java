/*
 * Collects floating-view statistics into one pending StatisticEntity and writes it to Logan when
 * flush is called. recordInt and recordString create the entry on the first call and add to it on
 * later calls, so a run of record calls followed by flush produces one log line. The cloud flag
 * mt_navi_log_logan_float_view gates every method, and while it is off, values are dropped. The
 * single instance is created lazily on first use.
 */
package com.meituan.sankuai.navisdk.infrastructure.log.hronLog;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.StatisticEntity;

public class FloatingViewLog {

    private static FloatingViewLog instance;
    /**
     * Pending entry shared by all record calls; it is null between a flush and the next record.
     */
    private StatisticEntity entry;

    private FloatingViewLog() {
    }

    public static FloatingViewLog getInstance() {
        if (instance == null) {
            instance = new FloatingViewLog();
        }
        return instance;
    }

    /**
     * Does nothing if nothing was recorded or the flag is off. With the flag off, a pending entry
     * is kept rather than cleared.
     */
    public void flush(String key) {
        if (!Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_log_logan_float_view) {
            return;
        }

        if (entry != null) {
            entry.logEntry(key);
            // Clearing here makes the next record call start a fresh entry, so values from one
            // flush never leak into the next.
            entry = null;
        }
    }

    @NonNull
    public FloatingViewLog recordInt(String key, int val) {
        if (!Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_log_logan_float_view) {
            return this;
        }

        if (entry == null) {
            entry = Statistic.ofInt(key, val);
        } else {
            entry.putInt(key, val);
        }
        return this;
    }

    @NonNull
    public FloatingViewLog recordString(String key, String val) {
        if (!Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_log_logan_float_view) {
            return this;
        }

        if (entry == null) {
            entry = Statistic.ofString(key, val);
        } else {
            entry.putString(key, val);
        }
        return this;
    }

}
