/*
 * Fallback PermissionHelper for a plain Context, which cannot ask for rationale state or receive
 * activity results.
 */
package com.meituan.banma.permission.helper;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public class ContextPermissionHelper implements PermissionHelper {
    private Context context;

    public ContextPermissionHelper(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldShowRationale(@NonNull String... permissions) {
        // A Context has no rationale query, so this always reports false.
        return false;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public void startActivity(Intent intent) {
        this.context.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // requestCode is dropped, and the activity starts without a result callback.
        this.context.startActivity(intent);
    }
}
