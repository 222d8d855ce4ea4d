/*
 * Turns a file into a URI that can be passed to other apps through an intent.
 */
package com.meituan.banma.base.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Android N及以上通过FileProvider生成content uri，低版本直接使用file uri
 */
public class FileProviderUtil {
    public static final String AUTHORITY_SUFFIX = ".fileprovider";

    public static Uri getUri(@NonNull Context context, @NonNull File file) {
        // For example, package x.y gives authority x.y.fileprovider, which must match a
        // FileProvider declared for the app, or getUriForFile throws.
        String authority = context.getApplicationContext().getPackageName() + AUTHORITY_SUFFIX;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, authority, file);
    }
}
