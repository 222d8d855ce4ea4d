package com.meituan.msi.api.audio;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Result of getHeadsetStatus: whether a headset is connected and its name.
 */
@MsiSupport
public class GetHeadsetResponse {
    public boolean isConnected;
    public String deviceName;
}
