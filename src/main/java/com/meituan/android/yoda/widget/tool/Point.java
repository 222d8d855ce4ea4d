package com.meituan.android.yoda.widget.tool;

/**
 * One sample of a touch track: where (x, y), when (milliseconds since the track began) and how hard
 * (pressure); a tap also keeps when it went up.
 */
public class Point {
    public final float x;
    public final float y;
    public final long time;
    public final float pressure;
    /** When a tap went up, -1 for a track's sample. */
    public final long upTime;

    public Point(float x, float y, long time, float pressure) {
        this(x, y, time, pressure, -1);
    }

    /** A tap: where, how hard, when it went down and when up. */
    public Point(float x, float y, float pressure, long downTime, long upTime) {
        this(x, y, downTime, pressure, upTime);
    }

    private Point(float x, float y, long time, float pressure, long upTime) {
        this.x = x;
        this.y = y;
        this.time = time;
        this.pressure = pressure;
        this.upTime = upTime;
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

    /** [x, y, time, pressure], as the behaviour record sends a track; a tap's is [x, y, pressure, down, up]. */
    public Object[] toArray() {
        if (upTime >= 0) {
            return new Object[]{x, y, pressure, time, upTime};
        }
        return new Object[]{x, y, time, pressure};
    }
}
