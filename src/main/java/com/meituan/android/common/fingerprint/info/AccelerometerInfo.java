package com.meituan.android.common.fingerprint.info;

/**
 * One accelerometer sample for the fingerprint: the three axes and when it was taken.
 */
public class AccelerometerInfo {

    private final float x;
    private final float y;
    private final float z;
    private final long timestamp;

    public AccelerometerInfo(float x, float y, float z, long timestamp) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.timestamp = timestamp;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
