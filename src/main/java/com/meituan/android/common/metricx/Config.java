/*
 * Supplies the ByteHook settings that NativeTools.init applies once its native library loads.
 */
package com.meituan.android.common.metricx;

import androidx.annotation.NonNull;

import com.meituan.android.common.metricx.bytehook.ByteHookConfig;

public abstract class Config {
    @NonNull
    public abstract ByteHookConfig getByteHookConfig();
}
