// Stand-in for the MBar barcode engine's QR processor settings.
package com.meituan.android.edfu.mbar.camera.decode;

import android.graphics.RectF;

public class MbarQRProcessor {
    /** The part of the frame to scan, normalized to 0..1; null scans the whole frame. */
    public static RectF scanROI;
}
