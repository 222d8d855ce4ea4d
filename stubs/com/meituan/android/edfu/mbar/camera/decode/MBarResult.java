// Stand-in for the MBar barcode engine's result of one code (no decoder on this host).
package com.meituan.android.edfu.mbar.camera.decode;

/**
 * One code found in a frame: its text, its format number and its corners in image pixels.
 */
public class MBarResult {
    public String result;
    public long type;
    public int x0;
    public int y0;
    public int x1;
    public int y1;
}
