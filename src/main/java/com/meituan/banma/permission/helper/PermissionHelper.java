/*
 * Abstracts the host (Activity, fragment or Context) that a permission flow needs for rationale
 * checks, a Context and activity launches.
 */
package com.meituan.banma.permission.helper;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public interface PermissionHelper {
    boolean shouldShowRationale(@NonNull String... permissions);

    Context getContext();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);
}
