package com.meituan.android.loader;

import android.content.Context;

import com.meituan.android.loader.impl.DynLoaderImpl;

import java.io.File;

/**
 * The dynamic loader's entry for the app's parts: loads native libraries and finds asset bundles
 * that ship with the app or that the loader downloaded (see {@link DynLoaderImpl}).
 */
public final class DynLoader {
    public static final int TYPE_LIB = 0x1;
    public static final int TYPE_ASSETS = 0x2;

    private DynLoader() {
    }

    /**
     * Loads a native library, a downloaded copy first, else the one shipped with the app; false when
     * it can't be loaded.
     */
    public static boolean load(String libName) {
        return DynLoaderImpl.getInstance().load(libName);
    }

    /**
     * Whether the named module has been downloaded and checked against the server's list.
     */
    public static boolean available(String name, int type) {
        return DynLoaderImpl.getInstance().available(name, type);
    }

    /**
     * Whether the library (TYPE_LIB) is in the app's native library directory, or the asset
     * (TYPE_ASSETS) is in its assets, or the loader has downloaded it.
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
                // not shipped: the downloaded copy is checked below
            }
        }
        return available(name, type);
    }

    /**
     * Tells the listener when the loader has been initialised: at once when it already is, else
     * when {@link com.meituan.android.loader.impl.DynLoaderInit#init} runs. The name says who
     * asks, for the log.
     */
    public static void registerInitListener(String name, DynLoaderInitListener listener) {
        com.meituan.android.loader.impl.DynLoaderInit.registerInitListener(name, listener);
    }

    /**
     * Starts a download pass for the given modules; the callback hears its result on the main
     * thread. False when the loader has not been initialised.
     */
    public static boolean toggleDownload(DynLoaderDownloadCallBack callBack, DynParams params, boolean forceDownload) {
        return DynLoaderImpl.getInstance().toggleDownload(callBack, params, forceDownload);
    }
}
