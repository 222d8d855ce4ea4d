/*
 * Adapts an AndroidX Fragment to PermissionHelper. Rationale checks and activity launches go
 * through the fragment, so results arrive in its onActivityResult.
 */
package com.meituan.banma.permission.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class SupportFragmentHelper implements PermissionHelper {
    private Fragment fragment;

    public SupportFragmentHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldShowRationale(@NonNull String... permissions) {
        // Before API 23 this returns false. From API 23 it is true when any permission needs a
        // rationale, and false for an empty array.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        for (String perm : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Context getContext() {
        // Null when the fragment is not attached to a host.
        return fragment.getContext();
    }

    @Override
    public void startActivity(Intent intent) {
        fragment.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }
}
