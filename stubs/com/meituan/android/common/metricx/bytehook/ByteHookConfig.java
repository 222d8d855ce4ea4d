// Stand-in for the native PLT hook engine's settings.
package com.meituan.android.common.metricx.bytehook;

public class ByteHookConfig {
}
