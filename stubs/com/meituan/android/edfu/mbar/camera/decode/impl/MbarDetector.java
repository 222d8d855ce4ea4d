// Stand-in for the MBar barcode engine's detector state.
package com.meituan.android.edfu.mbar.camera.decode.impl;

public class MbarDetector {
    /** Whether the last scan found a code region. */
    public static boolean detectSuccess;
    /** The zoom the detector asked for so far; 1 is no zoom. */
    public static float zoomScale = 1.0f;
}
