/*
 * Null-safe wrapper that forwards each ILaunchDefender call to an optional delegate; with no
 * delegate, hasNewVersion reports (false, "") and the other two calls do nothing or return false.
 */
package com.meituan.metrics;

import android.util.Pair;

public class LaunchDefenderAbsLayer implements ILaunchDefender {
    private ILaunchDefender delegate;

    public LaunchDefenderAbsLayer(ILaunchDefender delegate) {
        this.delegate = delegate;
    }

    @Override
    public void applyPatchWhenLaunch() {
        if (delegate != null) {
            delegate.applyPatchWhenLaunch();
        }
    }

    @Override
    public Pair<Boolean, String> hasNewVersion() {
        if (delegate != null) {
            return delegate.hasNewVersion();
        }
        return new Pair<>(false, "");
    }

    @Override
    public boolean hotFixInSafeModeSync() {
        if (delegate != null) {
            return delegate.hotFixInSafeModeSync();
        }
        return false;
    }
}
