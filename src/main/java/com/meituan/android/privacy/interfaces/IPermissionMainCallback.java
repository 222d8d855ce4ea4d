package com.meituan.android.privacy.interfaces;

/**
 * A permission callback that is always called on the main thread.
 */
public interface IPermissionMainCallback extends IPermissionCallback {
}
