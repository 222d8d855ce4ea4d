/*
 * Tracks per-type size limits in a CIPStorageCenter channel, created lazily from Logan's context
 * by ensureStorage before each access. checkStatistics, when separate type space is on and app
 * info is available, first rolls the stored day over and then applies the flag set by
 * updateTodayFlag, each of which may clear the channel. Type ids can carry bit 0x10000000 to mark
 * them independent.
 */
package com.dianping.networklog.upload;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.ConstantConfig;
import com.dianping.networklog.Logan;
import com.dianping.networklog.util.LoganAppInfo;
import com.dianping.networklog.util.LoganTimeUtils;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.time.SntpClock;

import java.util.Map;

/**
 * 不同类型日志文件的空间统计
 */
@Deprecated
public class UploadStatistics {
    @VisibleForTesting
    public static CIPStorageCenter storage;
    /**
     * Set by updateTodayFlag, consumed and reset by clearIfFlagged.
     */
    private static volatile boolean todayMatches;
    /**
     * Cached start of the tracked day in millis; 0 means not yet read from storage.
     */
    private static volatile long currentDayStart;

    /**
     * Returns 0 when no limit was stored for the type.
     */
    static long getTypeMaxSize(int type) {
        ensureStorage();
        return storage.getLong("TypeMaxSize" + type, 0);
    }

    @VisibleForTesting
    public static void ensureStorage() {
        if (storage == null) {
            storage = CIPStorageCenter.instance(Logan.getContext(), "LoganSizeConfig", 2);
        }
    }

    static void setTypeMaxSize(int type, long size) {
        ensureStorage();
        storage.setLong("TypeMaxSize" + type, size);
    }

    static void setCurrentDay(long time) {
        ensureStorage();
        storage.setLong("CurrentDay", time);
    }

    /**
     * True only for a non-empty date equal to getTodayDate(); any other value resets the flag.
     */
    static void updateTodayFlag(String recordDate) {
        final String today = LoganTimeUtils.getTodayDate();
        boolean match = !TextUtils.isEmpty(recordDate) && recordDate.equals(today);
        todayMatches = match;
    }

    /**
     * Sets bit 28, e.g. type 5 becomes 0x10000005; isIndependent tests the same bit.
     */
    static int markIndependent(int type) {
        return type | 0x10000000;
    }

    static void clearStorage() {
        ensureStorage();
        storage.removeChannelObject();
    }

    static long getCurrentDay() {
        ensureStorage();
        return storage.getLong("CurrentDay", 0);
    }

    static boolean isIndependent(int type) {
        return 0x10000000 == (type & 0x10000000);
    }

    @Deprecated
    public static long getTotalIndependentSize() {
        long size = 0;
        if (ConstantConfig.isSeparateTypeSpaceEnabled() && LoganAppInfo.isAvailable(Logan.getContext())) {
            ensureStorage();
            Map<String, ?> all = storage.getAll();

            for (String key : all.keySet()) {
                if (key.startsWith("TypeMaxSize")) {
                    Object value = all.get(key);
                    if (value instanceof Long) {
                        Long s = (Long) value;
                        size = size + s;
                        if (Logan.getDebug()) {
                            Log.i("TypeStatisticsHelper", "Independent Space Size " + key + ":" + s);
                        }
                    }
                }
            }
        }
        return size;
    }

    static void checkStatistics() {
        if (ConstantConfig.isSeparateTypeSpaceEnabled() && LoganAppInfo.isAvailable(Logan.getContext())) {
            rolloverDayIfNeeded();
            clearIfFlagged();
        }
    }

    /**
     * With no stored day, today's start is saved but the cache stays 0, so this call skips the
     * check and the next one loads it. The day is current only while now is strictly after its
     * start and under one day past it; equality or a clock moved back also clears storage and
     * saves today's start.
     */
    static void rolloverDayIfNeeded() {
        final long now = SntpClock.currentTimeMillis();
        if (currentDayStart == 0) {
            currentDayStart = getCurrentDay();
            if (currentDayStart == 0) {
                setCurrentDay(LoganTimeUtils.getTodayStart());
            }
        }
        if (currentDayStart != 0) {
            final boolean sameDay = now > currentDayStart && currentDayStart + DateUtils.DAY_IN_MILLIS > now;
            if (!sameDay) {
                clearStorage();
                currentDayStart = LoganTimeUtils.getTodayStart();
                setCurrentDay(currentDayStart);
            }
        }
    }

    static void clearIfFlagged() {
        // Clears once per flag set; later checks do nothing until updateTodayFlag sets it again.
        if (todayMatches) {
            clearStorage();
            todayMatches = false;
        }
    }


}
