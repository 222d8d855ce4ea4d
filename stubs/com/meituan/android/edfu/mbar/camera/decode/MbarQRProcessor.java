// Stand-in for the MBar barcode engine's QR processor settings (no decoder library on this host).
package com.meituan.android.edfu.mbar.camera.decode;

import android.graphics.RectF;

public class MbarQRProcessor {
    /** The part of the frame to scan, normalized to 0..1; null scans the whole frame. */
    public static RectF scanROI;

    private float codeScore;

    /** How likely the last frame holds a code; with no decoder here no frame is scored, so 0. */
    public float getCodeScore() {
        return codeScore;
    }
}
