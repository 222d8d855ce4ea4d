package com.meituan.android.mrn.update;

import java.io.File;

/**
 * What a BundleInstaller asks of the store it installs into: whether a bundle is wanted, where its
 * files go, how it is installed and checked, and the store's type.
 */
public interface BundleInstallConfig {

    boolean shouldInstall(String moduleName, String version, boolean cleanPatchData);

    boolean checkBundle(String moduleName, String version);

    File getBundleDir(String moduleName, String version);

    File getInstallDir(String moduleName, String version);

    boolean installBundle(String moduleName, String version, File bundleFile, BundleInstallOptions installOptions);

    int getType();
}
