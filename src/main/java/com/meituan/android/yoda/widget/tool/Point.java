package com.meituan.android.yoda.widget.tool;

/**
 * One sample of a touch track: where (x, y), when (milliseconds since the track began) and how hard
 * (pressure).
 */
public class Point {
    public final float x;
    public final float y;
    public final long time;
    public final float pressure;

    public Point(float x, float y, long time, float pressure) {
        this.x = x;
        this.y = y;
        this.time = time;
        this.pressure = pressure;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public long getT() {
        return time;
    }

    public float getP() {
        return pressure;
    }

    /** [x, y, time, pressure], as the behaviour record sends a track. */
    public Object[] toArray() {
        return new Object[]{x, y, time, pressure};
    }
}
