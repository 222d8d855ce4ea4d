/*
 * Places a focus box centered on a point so that it stays inside its container.
 */
package com.sankuai.saas.extension.mrn.view.scannerview;

public class ScannerViewTools {
    /**
     * Both methods compute the same value: point 190, focus 40 and container 200 give 170, clamped
     * to 160. When the focus exceeds the container, a positive offset returns the negative
     * maximum.
     */
    public static float clampFocusOffset(float centerOffset, int parentSize, int focusSize) {
        float offset = centerOffset - (((float) focusSize) / 2.0f);
        int maxOffset = parentSize - focusSize;
        if (offset < 0.0f) {
            return 0.0f;
        }
        return offset > ((float) maxOffset) ? (float) maxOffset : offset;
    }

    public static float clampFocusCoordinate(float touchCoordinate, int containerSize, int focusSize) {
        float offset = touchCoordinate - (((float) focusSize) / 2.0f);
        int maxOffset = containerSize - focusSize;
        if (offset < 0.0f) {
            return 0.0f;
        }
        return offset > ((float) maxOffset) ? (float) maxOffset : offset;
    }
}
