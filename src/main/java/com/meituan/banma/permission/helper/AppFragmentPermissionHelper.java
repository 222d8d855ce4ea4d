/*
 * Adapts a framework android.app.Fragment to PermissionHelper. Rationale checks and activity
 * launches go to the fragment itself, so results return to it.
 */
package com.meituan.banma.permission.helper;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

public class AppFragmentPermissionHelper implements PermissionHelper {
    private Fragment fragment;

    public AppFragmentPermissionHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldShowRationale(@NonNull String... permissions) {
        // Below API 23 there is no runtime rationale. Otherwise this is true if any listed
        // permission needs one, and false for an empty array.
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
        // Returns the host Activity, which is null while the fragment is not attached.
        return fragment.getActivity();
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
