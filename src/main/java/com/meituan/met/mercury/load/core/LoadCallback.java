package com.meituan.met.mercury.load.core;

import androidx.annotation.Nullable;

/**
 * Told once per loaded resource, or once with the failure.
 */
public interface LoadCallback {
    void onSuccess(@Nullable DDResource resource);

    void onFail(Exception e);
}
