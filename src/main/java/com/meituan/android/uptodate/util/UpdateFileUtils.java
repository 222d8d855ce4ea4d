/*
 * Locates the downloaded update package as update.apk in an "update" folder, using app-specific
 * external storage and falling back to internal app files when getExternalFilesDir gives null.
 */
package com.meituan.android.uptodate.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the update service keeps the downloaded package.
 */
public final class UpdateFileUtils {

    private UpdateFileUtils() {
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getApkFile(Context context) {
        File dir = context.getExternalFilesDir("update");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "update");
        }
        return new File(dir, "update.apk");
    }
}
