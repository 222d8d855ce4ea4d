/*
 * Picks a camera size for a requested width and height, counting only sizes that also appear in
 * availableSizeList. It first looks among sizes whose width/height ratio is within 0.1 of the
 * target ratio and takes the one with the nearest height. Only if none qualifies does it repeat
 * the search over all sizes by height alone, so the result is null when no size is available.
 */
package com.sankuai.xm.recorder;

import android.hardware.Camera;

import java.util.List;

/**
 * Compute the optimal size for preview
 */
public class CameraHelper {
    public static Camera.Size findOptimalSize(List<Camera.Size> orignalSupportSizeList, List<Camera.Size> availableSizeList, int width, int height) {
        final double ASPECT_TOLERANCE = 0.1;
        // For 1280x720 the target ratio is about 1.78, so a 640x480 size (1.33) is skipped by the
        // tolerance test below.
        double targetRatio = (double) width / height;
        if (orignalSupportSizeList == null) {
            orignalSupportSizeList = availableSizeList;
        }

        Camera.Size optimalSize = null;
        double minPreferDiff = Double.MAX_VALUE;
        double minRawDiff = Double.MAX_VALUE;
        // Prefer sizes whose aspect ratio matches the target ratio
        for (Camera.Size size : orignalSupportSizeList) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            // Strict less-than keeps the first of equally close sizes in list order.
            if ((Math.abs(size.height - height) < minPreferDiff)
                    && availableSizeList.contains(size)) {
                minPreferDiff = Math.abs(size.height - height);
                optimalSize = size;
            }
        }
        // No size matches the ratio: fall back to the closest height
        if (optimalSize == null) {
            for (Camera.Size size : orignalSupportSizeList) {
                if ((Math.abs(size.height - height) < minRawDiff)
                        && availableSizeList.contains(size)) {
                    minRawDiff = Math.abs(size.height - height);
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }
}
