/*
 * Reports the app's used Java heap, total minus free, in whole megabytes: 52,428,800 bytes shift
 * to 51,200 KB and then to 50 MB.
 */
package com.meituan.android.mrn.debug.websocket.message;

/**
 * 获取内存占用
 */
public class MemoryParameter implements BasicParameter {
    private static final int KB_SHIFT = 10;

    @Override
    public String getValue() {
        // 当前 App 已用的 Java 堆内存，单位：MB
        return String.valueOf(getUsedMemoryKb() >> KB_SHIFT);
    }

    // 单位：KB
    public long getUsedMemoryKb() {
        Runtime info = Runtime.getRuntime();
        return (info.totalMemory() - info.freeMemory()) >> KB_SHIFT;
    }

}
