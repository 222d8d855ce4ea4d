// Stand-in for the MBar barcode engine's camera state report.
package com.meituan.android.edfu.mbar.camera.decode.impl;

public class MbarCameraState {
    public boolean flashOn;
}
