/*
 * Adapts a framework Activity to PermissionHelper. Rationale checks, the Context and activity
 * launches all go straight to the wrapped activity.
 */
package com.meituan.banma.permission.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

public class AppActivityPermissionHelper implements PermissionHelper {
    private Activity activity;

    public AppActivityPermissionHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldShowRationale(@NonNull String... permissions) {
        // Runtime permissions begin at API 23, so older releases never show a rationale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        // Returns true as soon as any listed permission needs a rationale, and false for an empty
        // array.
        for (String perm : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
