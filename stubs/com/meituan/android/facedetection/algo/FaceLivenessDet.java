// Stand-in for the face SDK's liveness detector, an engine: the verification SDK holds one shared
// detector and configures it with the server's key; no detection runs here.
package com.meituan.android.facedetection.algo;

public class FaceLivenessDet {
    private FaceLivenessConfig config;

    /** 1: the configuration is taken (it carries a key); -1: refused. */
    public int wrapFaceLivenessDetConfigure(FaceLivenessConfig config) {
        if (config == null || config.edk == null || config.edk.length == 0) {
            return -1;
        }
        this.config = config;
        return 1;
    }
}
