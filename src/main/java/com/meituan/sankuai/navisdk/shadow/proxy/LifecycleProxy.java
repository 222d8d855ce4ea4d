/*
 * Interface for any object that accepts a privacy-library LifecycleListener through addListener.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.meituan.android.privacy.locate.lifecycle.LifecycleListener;

@Keep
public interface LifecycleProxy {
    void addListener(LifecycleListener lifecycleListener);
}
