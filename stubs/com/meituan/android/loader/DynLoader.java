// Stand-in for the dynamic loader, whose libraries come from a delivery backend: only what ships inside
// the app can be loaded; downloads always fail, as there is no delivery service.
package com.meituan.android.loader;

import android.content.Context;

import java.io.File;

public final class DynLoader {
    public static final int TYPE_LIB = 0x1;
    public static final int TYPE_ASSETS = 0x2;

    private DynLoader() {
    }

    /**
     * Loads a native library shipped with the app; false when it can't be loaded.
     */
    public static boolean load(String libName) {
        try {
            System.loadLibrary(libName);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Whether the library (TYPE_LIB) is in the app's native library directory, or the asset
     * (TYPE_ASSETS) is in its assets.
     */
    public static boolean available(Context context, String name, int type) {
        if (context == null || name == null) {
            return false;
        }
        if ((type & TYPE_LIB) != 0) {
            String dir = context.getApplicationInfo().nativeLibraryDir;
            if (dir != null && new File(dir, "lib" + name + ".so").exists()) {
                return true;
            }
        }
        if ((type & TYPE_ASSETS) != 0) {
            try {
                context.getAssets().open(name).close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Starts downloading the libraries; with no delivery service the callback is told it failed.
     */
    public static boolean toggleDownload(DynLoaderDownloadCallBack callBack, DynParams params, boolean forceDownload) {
        if (callBack != null) {
            callBack.onDynDownloadFailure();
        }
        return false;
    }
}
