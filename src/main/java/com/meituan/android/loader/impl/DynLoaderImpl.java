package com.meituan.android.loader.impl;

import com.meituan.android.loader.DynLoader;
import com.meituan.android.loader.DynLoaderDownloadCallBack;
import com.meituan.android.loader.DynParams;
import com.meituan.android.loader.impl.control.DynStateChecker;

import java.io.File;
import java.util.Collections;
import java.util.Set;

/**
 * What {@link DynLoader} does: a module is available when its bundle is downloaded, unpacked and at
 * the version the list names; libraries load from the unpacked bundle when it has them.
 */
public class DynLoaderImpl {
    private static final DynLoaderImpl instance = new DynLoaderImpl();

    public static DynLoaderImpl getInstance() {
        return instance;
    }

    public boolean available(String name, int type) {
        if (DynLoaderInit.context == null) {
            return false;
        }
        DynStateChecker checker = new DynStateChecker(DynLoaderInit.context, this);
        return checker.checkAvailable(Collections.singletonList(name), "available", false, null) == null
                && DynLoaderState.getState(name, type) == 2;
    }

    /**
     * Loads lib{name}.so from the downloaded bundle of that name, else the library shipped with the
     * app.
     */
    public boolean load(String libName) {
        try {
            File lib = findDownloadedLib(libName);
            if (lib != null) {
                System.load(lib.getAbsolutePath());
            } else {
                System.loadLibrary(libName);
            }
            return true;
        } catch (Throwable e) {
            DynLoaderUtils.logError("can't load " + libName + ": " + e);
            return false;
        }
    }

    private File findDownloadedLib(String libName) {
        if (DynLoaderManager.baseDir == null || !available(libName, DynLoader.TYPE_LIB)) {
            return null;
        }
        Set<DynFile> loaded = DynLoaderManager.getLoadedList(DynLoaderInit.context);
        if (loaded == null) {
            return null;
        }
        for (DynFile file : loaded) {
            if (libName.equals(file.getName()) && file.getLocalPath() != null) {
                return find(new File(file.getLocalPath()), "lib" + libName + ".so");
            }
        }
        return null;
    }

    private static File find(File dir, String fileName) {
        File[] children = dir.listFiles();
        if (children == null) {
            return null;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                File found = find(child, fileName);
                if (found != null) {
                    return found;
                }
            } else if (fileName.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Runs a pass for the modules asked for; forceDownload fetches every bundle of the list. The
     * callback hears the result on the main thread.
     */
    public boolean toggleDownload(DynLoaderDownloadCallBack callBack, DynParams params, boolean forceDownload) {
        boolean started = DynLoaderInit.run(callBack, params, true, forceDownload ? 0 : 1);
        if (!started && callBack != null) {
            callBack.onDynDownloadFailure();
        }
        return started;
    }

    public void reportCheckFail(String tag, String reason) {
        DynReporter.getInstance().reportCheck(tag, false, reason);
    }

    public void reportCheckSuccess(String name, String message) {
        DynReporter.getInstance().reportCheck(name, true, message);
    }
}
