package com.meituan.android.common.locate.wifi;

/**
 * One access point as CurrentWifiData keeps it: its MAC as a long and its signal strength.
 */
public interface IBaseData {
    long getMac();

    int getStrength();
}
