package com.meituan.android.mrn.engine;

import com.meituan.android.mrn.common.AppContextGetter;

import java.io.File;
import java.util.List;

/**
 * Where the installed bundles lie on disk: one directory per bundle, named by its complete name,
 * under the bundle root in the app's files dir.
 */
public class MRNStorageManager {
    private static volatile MRNStorageManager instance;

    private final File bundleRootDir;
    private final boolean oldUser;

    private MRNStorageManager(File bundleRootDir) {
        this.bundleRootDir = bundleRootDir;
        // Bundles left on disk by an earlier run make this an old user.
        this.oldUser = bundleRootDir.isDirectory();
        bundleRootDir.mkdirs();
    }

    public static MRNStorageManager sharedInstance() {
        if (instance == null) {
            synchronized (MRNStorageManager.class) {
                if (instance == null) {
                    instance = new MRNStorageManager(new File(AppContextGetter.getAppContext().getFilesDir(), "mrn_bundles"));
                }
            }
        }
        return instance;
    }

    public File getBundleRootDir() {
        return bundleRootDir;
    }

    /** Where bundle archives are downloaded before they are installed: beside the bundle root. */
    public File getBundleDownloadDir() {
        File dir = new File(bundleRootDir.getParentFile(), "mrn_download");
        dir.mkdirs();
        return dir;
    }

    public File getBundleDir(String bundleCompleteName) {
        return new File(bundleRootDir, bundleCompleteName);
    }

    public File getBundleDir(String name, String version) {
        return getBundleDir(new MRNBundle(name, version).getCompleteName());
    }

    /** Where bundles marked for removal wait until no page runs them: beside the bundle root. */
    public File getMarkToRemoveDir() {
        File dir = new File(bundleRootDir.getParentFile(), "mrn_mark_to_remove");
        dir.mkdirs();
        return dir;
    }

    /** Removes every installed bundle, with its files and the instances running it. */
    public void clearAllBundles() {
        MRNBundleManager.sharedInstance().removeBundlesAndInstances(getAllBundles());
    }

    public List<MRNBundle> getAllBundles() {
        return MRNBundleManager.sharedInstance().getAllBundles();
    }

    public MRNBundle getBundle(String name) {
        return MRNBundleManager.sharedInstance().getBundle(name);
    }

    public boolean isOldUser() {
        return oldUser;
    }
}
