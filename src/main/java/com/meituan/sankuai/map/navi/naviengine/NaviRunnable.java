/*
 * Wraps a native pointer in a Runnable whose run and finalize are implemented in native code, so
 * running or collecting it goes through JNI.
 */
package com.meituan.sankuai.map.navi.naviengine;

import androidx.annotation.Keep;

@Keep
public class NaviRunnable implements Runnable {

    @Keep
    private final long nativePtr;

    NaviRunnable(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    @Override
    @Keep
    protected native void finalize() throws Throwable;

    @Keep
    private native void nativeInitialize();

    @Override
    @Keep
    public native void run();
}
