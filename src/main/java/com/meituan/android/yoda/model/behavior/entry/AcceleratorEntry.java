/*
 * Represents one accelerometer sample, made of three axis values and a relative timestamp, as a
 * reusable object. Callers get instances through obtain, which reuses a pooled entry when one is
 * available. They hand instances back through recycle, which zeroes the fields and releases the
 * entry to the same static pool. toString renders the sample as "(x,y,z,timestamp)".
 */
package com.meituan.android.yoda.model.behavior.entry;

import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.model.behavior.collection.CachePool;

/**
 * 加速度传感器数据实体
 */
public class AcceleratorEntry implements IFinalizer {

    /**
     * Static, so every entry shares one pool, and recyclePool acts on it for all instances at
     * once.
     */
    private static CachePool<AcceleratorEntry> pool = new CachePool<>(60);
    /**
     * Reused by each toString call instead of allocating a new builder per call.
     */
    private StringBuilder builder = new StringBuilder();

    private float accelX;
    private float accelY;
    private float accelZ;

    private long timestamp;

    private AcceleratorEntry(float x, float y, float z, long relativeTimeStamp) {
        this.accelX = x;
        this.accelY = y;
        this.accelZ = z;
        this.timestamp = relativeTimeStamp;
    }

    public static AcceleratorEntry obtain(float x, float y, float z, long relativeTimeStamp) {
        AcceleratorEntry entry = pool.acquire();
        // A null from acquire means no pooled entry is ready, so a new one is built with the same
        // values.
        if (entry == null) {
            entry = new AcceleratorEntry(x, y, z, relativeTimeStamp);
        } else {
            entry.accelX = x;
            entry.accelY = y;
            entry.accelZ = z;
            entry.timestamp = relativeTimeStamp;
        }
        return entry;
    }

    @Override
    public void recycle() {
        accelX = 0;
        accelY = 0;
        accelZ = 0;
        timestamp = 0;

        // Clearing the builder here leaves no earlier text behind while the entry sits in the
        // pool.
        builder.delete(0, builder.length());
        pool.release(this);
    }

    @Override
    public String toString() {
        // Cleared first so output from an earlier call is not prefixed to this one.
        builder.delete(0, builder.length());

        // For example, x=0.5, y=-1.0, z=9.8 and timestamp=120 give "(0.5,-1.0,9.8,120)".
        return builder.append("(")
                .append(accelX).append(",")
                .append(accelY).append(",")
                .append(accelZ).append(",")
                .append(timestamp)
                .append(")").toString();
    }

    public static void recyclePool() {
        pool.recycle();
    }

}
