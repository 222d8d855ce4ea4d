// Stand-in for the model library's device utils: only whether shared storage is mounted.
package com.sankuai.model.utils;

import android.os.Environment;

public final class Utils {
    private Utils() {
    }

    /** Shared (external) storage is mounted and writable. */
    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
