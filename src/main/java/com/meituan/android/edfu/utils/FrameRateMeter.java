/*
 * Measures frames per second: each tick counts a frame, and once more than a second has passed
 * since the window began, the count divided by the elapsed time becomes the reported rate. getFps
 * reports 0 when no window has closed for over two seconds.
 */
package com.meituan.android.edfu.utils;

/**
 * 帧率统计工具
 */

public final class FrameRateMeter {

    private static final long windowMillis = 1000;

    private static final long minCount = 1;

    // 超过此时间范围未更新则反馈帧率为 0
    private static final long staleMillis = 2000;

    private int frameCount = 0;

    private float fps = 0.0f;

    private long lastTimeMillis = 0;

    public void tick() {

        long currentMillis = System.currentTimeMillis();

        if (lastTimeMillis == 0) {
            lastTimeMillis = currentMillis;
        }

        if (currentMillis - lastTimeMillis > windowMillis) {
            long delta = currentMillis - lastTimeMillis;
            // For example, 30 frames over 1020 ms gives 30 / 1020 * 1000, about 29.4 fps.
            fps = frameCount / (float) delta * 1000;
            lastTimeMillis = currentMillis;
            frameCount = 0;
        }

        // The tick that closes a window is counted toward the next window.
        frameCount++;
    }

    public float getFps() {

        long currentMillis = System.currentTimeMillis();

        if (currentMillis - lastTimeMillis > staleMillis) {
            return 0;
        }

        return fps;
    }

}
