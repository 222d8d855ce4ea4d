package com.dianping.imagemanager.utils;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.meituan.android.privacy.interfaces.MtContentResolver;

/**
 * Storage questions of the local loader: whether the app sees other apps' files by path, and
 * whether a content uri opens.
 */
public class StorageUtils {

    /**
     * From Android 10 on, unless the app keeps legacy external storage, paths of other apps'
     * media can't be opened; content uris must be used.
     */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }

    public static boolean isUriAccessible(MtContentResolver resolver, Uri uri) {
        if (resolver == null || uri == null) {
            return false;
        }
        try {
            ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "r");
            if (fd == null) {
                return false;
            }
            fd.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
