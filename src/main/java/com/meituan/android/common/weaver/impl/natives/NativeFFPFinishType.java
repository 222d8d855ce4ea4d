/*
 * String labels for how native first-screen detection ended: timeout, success or interaction.
 */
package com.meituan.android.common.weaver.impl.natives;

public interface NativeFFPFinishType {
    String TIMEOUT = "timeout";
    String SUCCESS = "success";
    String INTERACT = "interact";
}
