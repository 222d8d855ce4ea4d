/*
 * Per-channel storage usage counters that add merges field by field and toString prints in
 * abbreviated form.
 */
package com.meituan.android.cipstorage;

public final class CIPSChannelUsage {

    public long userSize;
    public long userCount;
    public long nativeSize;
    public long nativeCount;
    public long extraSize;
    public long kvSize;

    /**
     * other must be non-null. Each field is summed, with no overflow check.
     */
    void add(CIPSChannelUsage other) {
        userSize += other.userSize;
        userCount += other.userCount;
        nativeSize += other.nativeSize;
        nativeCount += other.nativeCount;
        extraSize += other.extraSize;
        kvSize += other.kvSize;
    }

    @Override
    public String toString() {
        return "us: " + userSize + " uc: " + userCount + " ns: " + nativeSize + " nc: " + nativeCount + " es: " + extraSize + " kv: " + kvSize;
    }

}
