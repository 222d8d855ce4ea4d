// Stand-in for the Edfu camera SDK's camera device interface.
package com.meituan.android.edfu.camerainterface.cameraDevice;

public interface ICameraDevice {
    int getMinExposureCompensation();

    void setExposureCompensation(int exposureCompensation);

    void setZoomFactor(float zoomFactor);
}
