package com.meituan.android.mrn.update;

/**
 * How a downloaded bundle is installed: installFlag is handed on to the bundle store.
 */
public class BundleInstallOptions {

    public int installFlag;

    public BundleInstallOptions(int installFlag) {
        this.installFlag = installFlag;
    }
}
