/*
 * Stores visit days as a bitmask: bit 0 is the day of baseTime and bit i is the day i days
 * earlier, covering 64 days.
 */
package com.meituan.android.cipstoragemetrics;

/**
 * 使用位来存储打开天数，已知64天内的日期即可准确统计: 0 代表没有访问，1 代表访问
 */
class FrequencyRecord {
    private long bits;
    private final long baseTime;

    FrequencyRecord(long bits, long baseTime) {
        this.bits = bits;
        this.baseTime = baseTime;
    }

    int getActiveDays() {
        return Long.bitCount(bits);
    }

    long getBits() {
        return bits;
    }

    boolean isUnset() {
        return baseTime == 0;
    }

    boolean recordTimestamp(long currentTime) {
        long baseDays = baseTime / 86400000L;
        long currentDays = currentTime / 86400000L;
        long diff = currentDays - baseDays;
        return shiftBits(diff);
    }

    /**
     * A diff of zero or less leaves the bits unchanged. A diff of 64 or more would wrap Java's
     * shift count, so the mask restarts at 1. Example: 0b101 shifted by 2 becomes 0b10101.
     */
    boolean shiftBits(long diff) {
        if (diff <= 0) {
            return false;
        }
        if (diff >= 64) {
            bits = 1;
        } else {
            bits = bits << (int) diff | 1;
        }
        return true;
    }

    int countActiveDaysWithin(int days) {
        if (days < 1) {
            return 0;
        }
        if (days > 64) {
            return getActiveDays();
        }
        // The left shift drops all but the lowest `days` bits, so days=30 counts bits 0 to 29.
        return Long.bitCount(bits << (64 - days));
    }
}
