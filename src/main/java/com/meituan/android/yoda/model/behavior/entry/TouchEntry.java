/*
 * Holds one touch sample, made of coordinates, a finger count and a relative timestamp, as a
 * pooled object. obtain reuses a released entry or builds a new one. recycle zeroes the entry and
 * releases it back to the shared static pool. toString renders "(x,y,fingers,timestamp)".
 */
package com.meituan.android.yoda.model.behavior.entry;

import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.model.behavior.collection.CachePool;

/**
 * touch事件数据实体
 */
public class TouchEntry implements IFinalizer {

    /**
     * Static, so all touch entries draw from and return to the same pool.
     */
    private static CachePool<TouchEntry> pool = new CachePool<>(60);
    private StringBuilder builder = new StringBuilder();

    private float touchX;
    private float touchY;
    private int fingerCount;

    private long timestamp;

    private TouchEntry(float x, float y, int fingerCount, long relativeTimeStamp) {
        this.touchX = x;
        this.touchY = y;
        this.fingerCount = fingerCount;
        this.timestamp = relativeTimeStamp;
    }

    public static TouchEntry obtain(float x, float y, int fingerCount, long relativeTimeStamp) {
        TouchEntry entry = pool.acquire();
        // A null from acquire means the pool had nothing to reuse, so a new entry is constructed.
        if (entry == null) {
            entry = new TouchEntry(x, y, fingerCount, relativeTimeStamp);
        } else {
            // A reused entry is overwritten field by field; recycle had already zeroed these
            // fields.
            entry.touchX = x;
            entry.touchY = y;
            entry.fingerCount = fingerCount;
            entry.timestamp = relativeTimeStamp;
        }
        return entry;
    }

    @Override
    public void recycle() {
        touchX = 0.0f;
        touchY = 0.0f;
        fingerCount = 0;
        timestamp = 0;

        // The render buffer is emptied so a pooled entry holds no stale text.
        builder.delete(0, builder.length());

        pool.release(this);
    }

    @Override
    public String toString() {
        builder.delete(0, builder.length());

        // For example, a two-finger touch at 100.0,250.5 with timestamp 35 gives
        // "(100.0,250.5,2,35)".
        return builder.append("(")
                .append(touchX).append(",")
                .append(touchY).append(",")
                .append(fingerCount).append(",")
                .append(timestamp)
                .append(")").toString();
    }

    public static void recyclePool() {
        pool.recycle();
    }
}
