/*
 * Reports whether every requested runtime permission is granted, treating any device below API 23
 * as granted.
 */
package com.meituan.ai.speech.embedtts.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.annotation.Keep
import androidx.annotation.Size
import androidx.core.content.ContextCompat

/**
 * Check system permission status.
 */
@Keep
fun hasPermissions(context: Context, @Size(min = 1) vararg perms: String): Boolean {
    // Always return true for SDK < M
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        Log.w("[PermissionUtils]", "hasPermissions: API version < M, returning true by default")
        return true
    }
    // Returns false at the first permission that is not granted; an empty list skips the loop and
    // returns true.
    for (perm in perms) {
        val hasPerm = ContextCompat.checkSelfPermission(context, perm)
        if (hasPerm != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}
