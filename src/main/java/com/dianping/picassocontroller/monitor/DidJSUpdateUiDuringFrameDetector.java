/*
 * Decides whether a time window left the UI dirty, using timestamps taken with System.nanoTime().
 * The record methods append to four arrays, but only while setActivity has supplied a reference
 * whose Activity is still alive. detect then examines the half-open window [startTime, endTime)
 * and discards every stamp older than endTime. Every public method is static synchronized, so
 * recording and detection share one class lock.
 */
package com.dianping.picassocontroller.monitor;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Detects whether the UI was updated during a frame.
 */
public class DidJSUpdateUiDuringFrameDetector {

    private static final LongArray jsUpdateTimes = LongArray.create(20);
    private static final LongArray frameTimes = LongArray.create(20);
    private static final LongArray layoutTimes = LongArray.create(20);
    private static final LongArray drawTimes = LongArray.create(20);
    /**
     * Starts true, so a first window with no JS update or frame stamps counts as updated.
     */
    private static volatile boolean lastUpdated = true;

    private static WeakReference<Activity> activityRef = null;

    /**
     * Assumes the stamps are ascending, so those below timeNs form a prefix. With [5, 8, 12] and
     * timeNs 10, two are counted, 12 moves to index 0, and removeFirst(2) leaves [12].
     */
    private static void dropOldTimes(final LongArray times, long timeNs) {
        int limit = times.size();
        int numToDrop = 0;

        for (int i = 0; i < limit; ++i) {
            if (times.get(i) < timeNs) {
                ++numToDrop;
            }
        }

        if (numToDrop > 0) {
            for (int toIndex = 0; toIndex < limit - numToDrop; ++toIndex) {
                times.set(toIndex, times.get(toIndex + numToDrop));
            }
            times.removeFirst(numToDrop);
        }
    }

    private static boolean didUpdateUi(long startTime, long endTime) {
        long lastJsUpdate = findLastTimeInRange(jsUpdateTimes, startTime, endTime);
        long lastFrame = findLastTimeInRange(frameTimes, startTime, endTime);

        // -1 means no stamp in range. With a JS update at 105 and no frame, 105 > -1 gives true;
        // with a frame at 110 in the same window, the result is false.
        if (lastJsUpdate == -1L && lastFrame == -1L) {
            return lastUpdated;
        }

        return lastJsUpdate > lastFrame;
    }

    public static synchronized boolean detect(long startTime, long endTime) {
        boolean didDraw = containsTimeInRange(drawTimes, startTime, endTime);
        boolean didUpdateUi = didUpdateUi(startTime, endTime);
        // A draw alone makes the window dirty. Otherwise a UI update makes it dirty only when no
        // layout stamp falls in the window.
        boolean isDirty = didDraw || (didUpdateUi &&
                !containsTimeInRange(layoutTimes, startTime, endTime));

        // Dropped only after evaluation, so stamps at or after endTime remain for the next window.
        dropOldTimes(jsUpdateTimes, endTime);
        dropOldTimes(frameTimes, endTime);
        dropOldTimes(layoutTimes, endTime);
        dropOldTimes(drawTimes, endTime);

        lastUpdated = didUpdateUi;

        return isDirty;
    }

    private static long findLastTimeInRange(final LongArray times,
                                            long startTime, long endTime) {
        long lastTime = -1L;
        int limit = times.size();
        for (int i = 0; i < limit; ++i) {
            long time = times.get(i);
            if (time >= startTime && time < endTime) {
                lastTime = time;
            } else if (time >= endTime) {
                return lastTime;
            }
        }
        return lastTime;
    }

    private static boolean containsTimeInRange(final LongArray times,
                                               long startTime, long endTime) {
        int limit = times.size();
        for (int i = 0; i < limit; ++i) {
            long time = times.get(i);
            if (time >= startTime && time < endTime) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void recordFrameTime() {
        if (activityRef != null && activityRef.get() != null) {
            frameTimes.add(System.nanoTime());
        }
    }

    public static synchronized void recordJsUpdateTime() {
        if (activityRef != null && activityRef.get() != null) {
            jsUpdateTimes.add(System.nanoTime());
        }
    }

    public static synchronized void recordLayoutTime() {
        if (activityRef != null && activityRef.get() != null) {
            layoutTimes.add(System.nanoTime());
        }
    }

    public static synchronized void recordDrawTime() {
        if (activityRef != null && activityRef.get() != null) {
            drawTimes.add(System.nanoTime());
        }
    }

    public static synchronized void setActivity(WeakReference<Activity> actRef) {
        activityRef = actRef;
    }

    public static synchronized WeakReference<Activity> getActivity() {
        return activityRef;
    }
}
