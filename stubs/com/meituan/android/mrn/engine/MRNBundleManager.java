// Stand-in for the MRN engine's bundle store: keeps the bundles installed in this process. Bundles
// come from the update server, which is not part of this build, so it starts empty.
package com.meituan.android.mrn.engine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MRNBundleManager {

    private static final MRNBundleManager INSTANCE = new MRNBundleManager();

    private final Map<String, List<MRNBundle>> bundles = new LinkedHashMap<>();

    public static MRNBundleManager sharedInstance() {
        return INSTANCE;
    }

    private synchronized void init() {
        bundles.clear();
    }

    public synchronized void installBundle(MRNBundle bundle) {
        List<MRNBundle> versions = bundles.get(bundle.name);
        if (versions == null) {
            versions = new ArrayList<>();
            bundles.put(bundle.name, versions);
        }
        removeVersion(versions, bundle.version);
        versions.add(bundle);
    }

    /**
     * Installs the bundle unpacked in bundleDir, a directory named by its complete name (name_version),
     * as a bundle of this store. installFlag tells where the install came from; this store keeps none.
     */
    public MRNBundle installBundleFromFile(java.io.File bundleDir, int installFlag) {
        String completeName = bundleDir == null ? null : bundleDir.getName();
        int split = completeName == null ? -1 : completeName.lastIndexOf('_');
        if (split <= 0 || !bundleDir.isDirectory()) {
            return null;
        }
        MRNBundle bundle = new MRNBundle(completeName.substring(0, split), completeName.substring(split + 1));
        bundle.bundlePath = bundleDir.getAbsolutePath();
        bundle.dependencies = new ArrayList<>();
        installBundle(bundle);
        return bundle;
    }

    /** The store, created for the given app context where none is yet: this store is one per process. */
    public static MRNBundleManager createInstance(android.content.Context context) {
        return INSTANCE;
    }

    /** Runs the task once the business bundles are ready: this store holds them from its creation, so at once. */
    public void executeWhenBusinessInitialized(Runnable task) {
        task.run();
    }

    /** Runs the task once the store is ready: this store is ready from its creation, so at once. */
    public void executeWhenBaseInitialized(Runnable task) {
        task.run();
    }

    /** The preset bundles (copies from the app's assets), by complete name; the engine reads their list from its assets. */
    public synchronized List<String> getPresetBundleInfo() throws java.io.IOException {
        List<String> preset = new ArrayList<>();
        for (MRNBundle bundle : getAllBundles()) {
            if (bundle.isAssetInner) {
                preset.add(bundle.getCompleteName());
            }
        }
        return preset;
    }

    /** Installs a bundle packed as a dio archive: this store reads no dio archives. */
    public MRNBundle installDioBundle(com.meituan.dio.InputStreamGetter getter) throws java.io.IOException {
        throw new java.io.IOException("dio bundles can't be installed by this engine stand-in");
    }

    /** The installed bundle of that name with the highest version, or null. */
    public synchronized MRNBundle getBundle(String name) {
        List<MRNBundle> versions = bundles.get(name);
        MRNBundle best = null;
        if (versions != null) {
            for (MRNBundle bundle : versions) {
                if (best == null || com.meituan.android.mrn.utils.BundleUtils.compareVersion(bundle.version, best.version) > 0) {
                    best = bundle;
                }
            }
        }
        return best;
    }

    public synchronized MRNBundle getBundle(String name, String version) {
        List<MRNBundle> versions = bundles.get(name);
        if (versions != null) {
            for (MRNBundle bundle : versions) {
                if (version == null ? bundle.version == null : version.equals(bundle.version)) {
                    return bundle;
                }
            }
        }
        return null;
    }

    /** Every installed bundle, all versions. */
    public synchronized List<MRNBundle> getAllBundles() {
        List<MRNBundle> all = new ArrayList<>();
        for (List<MRNBundle> versions : bundles.values()) {
            all.addAll(versions);
        }
        return all;
    }

    /**
     * Takes a bundle version off the device (a version taken offline): removed with its instances
     * when it is installed; a page showing it keeps its instance. The config server's list is not
     * consulted here.
     */
    public boolean removeBundleAndInstanceIfNeed(List<com.meituan.android.mrn.update.ResponseBundle> configBundles,
                                                 String name, String version, String source) {
        return removeBundleAndInstance(getBundle(name, version), false);
    }

    /** Removes each bundle as removeBundleAndInstance does, dropping its instances by force. */
    public void removeBundlesAndInstances(List<MRNBundle> bundleList) {
        for (MRNBundle bundle : bundleList) {
            removeBundleAndInstance(bundle, true);
        }
    }

    /** Removes the bundle, its unpacked files and the instances running it; true if it was installed. */
    public boolean removeBundleAndInstance(MRNBundle bundle, boolean force) {
        if (bundle == null) {
            return false;
        }
        boolean removed;
        synchronized (this) {
            List<MRNBundle> versions = bundles.get(bundle.name);
            removed = versions != null && removeVersion(versions, bundle.version);
        }
        if (removed) {
            MRNInstanceManager.getInstance().removeInstancesOf(bundle, force);
            if (bundle.bundlePath != null) {
                delete(new java.io.File(bundle.bundlePath));
            }
        }
        return removed;
    }

    /** Deletes a removed bundle's unpacked files. */
    private static void delete(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static boolean removeVersion(List<MRNBundle> versions, String version) {
        for (int i = 0; i < versions.size(); i++) {
            String v = versions.get(i).version;
            if (version == null ? v == null : version.equals(v)) {
                versions.remove(i);
                return true;
            }
        }
        return false;
    }
}
