/*
 * A parameterless callback that signals an event occurred.
 */
package com.meituan.android.yoda.interfaces;

public interface IEventCallback {
    void onEvent();
}
