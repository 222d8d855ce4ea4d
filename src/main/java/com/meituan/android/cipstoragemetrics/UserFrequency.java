/*
 * Maintains two persisted 64-day visit bitmasks through FrequencyRecord. recordVisit loads the
 * daily record on each call and shifts in the visit day. When the day has changed, it saves the
 * mask, the visit time, the 30-day active count and the days since first use. recordActiveVisit
 * updates a separate active record at most once per process, guarded by the static initialized
 * flag, and saves its 30-day count as group_lunch_days.
 */
package com.meituan.android.cipstoragemetrics;

import com.meituan.android.cipstorage.CIPStorageCenter;

import java.util.Calendar;

/**
 * 记录最近30天内的活跃天数 一天内只统计一次
 */
class UserFrequency {

    private static final int WINDOW_DAYS = 30;

    private FrequencyRecord dailyRecord;
    private FrequencyRecord activeRecord;
    private CIPStorageCenter storage;

    private static boolean initialized;
    private static UserFrequency load(CIPStorageCenter storage) {
        // A null storage behaves like a first run, with bits and timestamp both 0.
        long frequencyRecord = storage == null ? 0 : storage.getLong("frequency_record", 0L);
        long frequencyTimestamp = storage == null ? 0 : storage.getLong("frequency_timestamp", 0L);
        UserFrequency frequency = new UserFrequency();
        frequency.dailyRecord = new FrequencyRecord(frequencyRecord, frequencyTimestamp);
        frequency.storage = storage;
        return frequency;
    }


    static long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Day changes are measured in UTC day numbers of the raw timestamps. Example: a first record
     * on epoch day 100 and a visit on day 103 give days_since_first_use 3. A second visit on the
     * same day saves nothing, because recordTimestamp returns false.
     */
    private void recordDaily(long currentTimeMillis) {
        boolean firstRecord = dailyRecord.isUnset();
        if (firstRecord) {
            storage.setLong("first_record_timestamp", currentTimeMillis);
        }
        if (dailyRecord.recordTimestamp(currentTimeMillis)) {
            if (storage != null) {
                storage.setLong("frequency_record", dailyRecord.getBits());
                storage.setLong("frequency_timestamp", currentTimeMillis);
                storage.setInteger("active_days", getActiveDays());
                if (firstRecord) {
                    storage.setLong("days_since_first_use", 0);
                } else {
                    long firstRecordTimestamp = storage.getLong("first_record_timestamp", 0L);
                    long daysSinceFirstUse = currentTimeMillis / 86400000L - firstRecordTimestamp / 86400000L;
                    storage.setLong("days_since_first_use", daysSinceFirstUse);
                }
            }
        }
    }


    /**
     * Works on local midnights, so the difference is rounded to whole days and a 23- or 25-hour
     * daylight-saving day still counts as 1. On the first call the stored timestamp is 0, so the
     * difference exceeds 64 days and the mask restarts at 1. initialized is set even when nothing
     * was written.
     */
    static void recordActiveVisit(CIPStorageCenter storage) {
        if (initialized){
            return;
        }
        long frequencyRecord = storage == null ? 0 : storage.getLong("active_frequency_record", 0L);
        long frequencyTimestamp = storage == null ? 0 : storage.getLong("active_frequency_timestamp", 0L);
        UserFrequency frequency = new UserFrequency();
        frequency.activeRecord = new FrequencyRecord(frequencyRecord, frequencyTimestamp);
        frequency.storage = storage;
        long currentTimeMillis = getTodayStartMillis();
        // 计算当前时间与记录上次打开时间的差值
        long diffMillis = currentTimeMillis - frequencyTimestamp;
        // 将差值转换为天
        long diffDays = Math.round(diffMillis / 86400000.0);
        if (frequency.activeRecord.shiftBits(diffDays)) {
            if (storage != null) {
                storage.setLong("active_frequency_record", frequency.activeRecord.getBits());
                storage.setLong("active_frequency_timestamp", currentTimeMillis);
                storage.setInteger("group_lunch_days", countDaysIn(frequency.activeRecord, WINDOW_DAYS));
            }
        }
        initialized = true;
    }

    int getActiveDays() {
        return countDaysIn(dailyRecord, WINDOW_DAYS);
    }

    static int countDaysIn(FrequencyRecord record, int days) {
        return record.countActiveDaysWithin(days);
    }

    private UserFrequency() {}

    /**
     * Synchronized so concurrent foreground threads cannot interleave loading and saving the same
     * keys.
     */
    static synchronized void recordVisit(CIPStorageCenter storage, long timeMillis) {
        UserFrequency load = UserFrequency.load(storage);
        load.recordDaily(timeMillis);
    }
}
