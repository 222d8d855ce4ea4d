// Stand-in for the MBar barcode engine's preview frame request (no decoder library on this host).
package com.meituan.android.edfu.mbar.camera.decode.impl;

import com.meituan.android.edfu.edfucamera.argorithm.RawImage;

/**
 * One preview frame handed to a preview detector.
 */
public class ScanFrameRequest {
    public RawImage image;
}
