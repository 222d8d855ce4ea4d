package com.meituan.android.yoda.plugins;

/**
 * The host's hook that supplies the device fingerprint.
 */
public interface FingerPrintHook {
    String getFingerPrint();
}
