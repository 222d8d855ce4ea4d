// Stand-in for the MBar barcode engine's decode result.
package com.meituan.android.edfu.mbar.camera.decode.impl;

import com.meituan.android.edfu.mbar.camera.decode.MBarResult;

import java.util.List;

/**
 * What a successful decode reports: the first code's text and format, the frame size, and every
 * code found when several were scanned at once.
 */
public class CallBackResult {
    public String result;
    public int format;
    public int width;
    public int height;
    public boolean isMulticodeScan;
    public List<MBarResult> multiCodeResult;
}
