package com.meituan.android.common.fingerprint.info;

/**
 * One Wi-Fi network seen by the device.
 */
public class WifiMacInfo {
}
