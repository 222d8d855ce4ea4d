// Stand-in for the face SDK's liveness detector configuration: the detection mode, the
// willingness and eye-open checks and the server's key for the detector.
package com.meituan.android.facedetection.algo;

public class FaceLivenessConfig {
    public final int mode;
    public final int brushFaceWillingness;
    public final byte[] edk;
    public final int detEyeOpen;

    public FaceLivenessConfig(int mode, int brushFaceWillingness, byte[] edk, int detEyeOpen) {
        this.mode = mode;
        this.brushFaceWillingness = brushFaceWillingness;
        this.edk = edk;
        this.detEyeOpen = detEyeOpen;
    }
}
