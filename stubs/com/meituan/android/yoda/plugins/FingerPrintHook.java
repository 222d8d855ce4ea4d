// Stand-in for the Yoda risk-verification SDK's fingerprint hook: the host supplies the device fingerprint.
package com.meituan.android.yoda.plugins;

public interface FingerPrintHook {
    String getFingerPrint();
}
