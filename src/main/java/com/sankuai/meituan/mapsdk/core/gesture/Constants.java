/*
 * Holds fixed gesture tuning values: timeouts in milliseconds, scale factor bounds, slop
 * distances, rotate and shove thresholds, and two field-name strings.
 */
package com.sankuai.meituan.mapsdk.core.gesture;

/**
 * util class : Constants data about gestures like timeouts and thresholds
 */
public final class Constants {

    public static final long DEFAULT_TIMEOUT_MS = 300;

    public static final float MIN_SCALE_FACTOR = 0.65f;

    public static final float MAX_SCALE_FACTOR = 1.35f;

    public static final float SCALE_SLOP_FACTOR = 0.65f;

    public static final float SLOP_DISTANCE = 10f;

    public static final float ROTATE_ANGLE_THRESHOLD = 7f;

    public static final float SHOVE_THRESHOLD = 100f;

    public static final long MULTI_TAP_TIMEOUT_MS = 1500;

    public static final String MIN_SPAN_FIELD = "mMinSpan";
    public static final String SPAN_SLOP_FIELD = "mSpanSlop";

    /**
     * The constructor is public but always throws, so any attempt to create an instance fails at
     * run time.
     */
    public Constants() {
        throw new UnsupportedOperationException("Utility classes should not be constructed.");
    }
}
