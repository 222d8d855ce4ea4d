/*
 * Receives WeaverEvent notifications for an activity; NativeEndPointManager keeps one per activity
 * and returns it from getCallback.
 */
package com.meituan.android.common.weaver.impl.natives;

import android.app.Activity;

import com.meituan.android.common.weaver.interfaces.WeaverEvent;

public interface SchemePageCallback {
    void onSchemeEvent(Activity activity, WeaverEvent event);
}
