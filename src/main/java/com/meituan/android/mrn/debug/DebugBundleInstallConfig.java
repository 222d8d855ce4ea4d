/*
 * BundleInstallConfig for debug installs that hands every step to MRNBundleManager and
 * MRNStorageManager: a bundle is installed only when no bundle of that name and version is
 * registered, the install directory equals the bundle directory, and installation counts as
 * successful when installBundleFromFile returns non-null.
 */
package com.meituan.android.mrn.debug;

import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNBundleUtils;
import com.meituan.android.mrn.engine.MRNStorageManager;
import com.meituan.android.mrn.update.BundleInstallConfig;
import com.meituan.android.mrn.update.BundleInstallOptions;

import java.io.File;

public class DebugBundleInstallConfig implements BundleInstallConfig {
    @Override
    public boolean shouldInstall(String moduleName, String version, boolean cleanPatchData) {
        // cleanPatchData is not consulted.
        return MRNBundleManager.sharedInstance().getBundle(moduleName, version) == null;
    }

    @Override
    public boolean checkBundle(String moduleName, String version) {
        return MRNBundleUtils.isValidBundle(MRNBundleManager.sharedInstance().getBundle(moduleName, version));
    }

    @Override
    public File getBundleDir(String moduleName, String version) {
        return MRNStorageManager.sharedInstance().getBundleDir(moduleName, version);
    }

    @Override
    public File getInstallDir(String moduleName, String version) {
        return getBundleDir(moduleName, version);
    }

    @Override
    public boolean installBundle(String moduleName, String version, File bundleFile, BundleInstallOptions installOptions) {
        // Only the file and installOptions.installFlag reach the manager; a null installOptions
        // would throw here.
        return MRNBundleManager.sharedInstance().installBundleFromFile(bundleFile, installOptions.installFlag) != null;
    }

    @Override
    public int getType() {
        return 0;
    }
}
