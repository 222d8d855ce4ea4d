package com.meituan.android.mrn.engine;

import java.io.File;

/**
 * When an installed bundle's files were last active.
 */
public class MRNBundleStorageInfo {
    public long lastActiveTime;

    /**
     * The bundle's info as its files tell it: the last change of its bundle directory.
     */
    public static MRNBundleStorageInfo getBundleStorageInfo(MRNBundle bundle) {
        MRNBundleStorageInfo info = new MRNBundleStorageInfo();
        String path = bundle.getBundlePath();
        info.lastActiveTime = path == null ? 0 : new File(path).lastModified();
        return info;
    }
}
