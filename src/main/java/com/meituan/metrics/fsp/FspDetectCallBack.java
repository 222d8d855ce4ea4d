package com.meituan.metrics.fsp;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Callback receiving a page's FspBean along with a weak reference to the Activity it came from.
 */
public interface FspDetectCallBack {
    // 检测到首屏时回调
    void onDetected(FspBean currentBean, WeakReference<Activity> weakReference);
}
