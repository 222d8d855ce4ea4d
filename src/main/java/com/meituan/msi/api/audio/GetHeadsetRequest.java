package com.meituan.msi.api.audio;

import com.meituan.msi.BaseMtParam;
import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of getHeadsetStatus: device type (1 Bluetooth, 2 wired, else both), Bluetooth timeout in seconds, scene token in _mt.
 */
@MsiSupport
public class GetHeadsetRequest {
    public int deviceType;
    public int bluetoothTimeout;
    public BaseMtParam _mt;
}
