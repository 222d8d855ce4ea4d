// Stand-in for the native-library loader's ABI helpers: the device's and the app's CPU ABI.
package com.meituan.android.soloader.utils;

import android.os.Build;

public final class DynUtils {
    private DynUtils() {
    }

    /**
     * The device's preferred ABI, e.g. "arm64-v8a".
     */
    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
    }

    /**
     * The ABI the app runs as: 64-bit when the process is, else the first 32-bit ABI.
     */
    public static String getApkAbi() {
        String[] abis = android.os.Process.is64Bit() ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : getCpuAbi();
    }
}
