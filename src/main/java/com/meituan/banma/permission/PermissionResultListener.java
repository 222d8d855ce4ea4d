package com.meituan.banma.permission;

import androidx.annotation.NonNull;

/**
 * Hears how a permission request ended: all granted, some denied (the denied ones), or cancelled
 * (the system ended the request without an answer).
 */
public interface PermissionResultListener {
    void onPermissionGranted(int requestCode, @NonNull java.util.List<String> permissions);

    void onPermissionDenied(int requestCode, @NonNull java.util.List<String> permissions);

    void cancel();
}
