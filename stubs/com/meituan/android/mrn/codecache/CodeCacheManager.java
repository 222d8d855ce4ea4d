// Stand-in for the MRN JS engine's code cache (compiled-code files kept per JS bundle version).
package com.meituan.android.mrn.codecache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CodeCacheManager {

    private static final CodeCacheManager INSTANCE = new CodeCacheManager();

    /** Cache file of each bundle, keyed by "name@version". */
    private final Map<String, File> cacheFiles = new HashMap<>();

    public static CodeCacheManager getInstance() {
        return INSTANCE;
    }

    /** The directory the cache files are kept in (none are written here). */
    public File getCodeCacheDir() {
        return new File(System.getProperty("java.io.tmpdir"), "mrn_code_cache");
    }

    /** Whether the bundle's code has been cached. */
    public synchronized boolean hasCodeCache(com.meituan.android.mrn.engine.MRNBundle bundle) {
        File file = cacheFiles.get(bundle.name + "@" + bundle.version);
        return file != null && file.exists();
    }

    /** The cache file of a bundle by its complete name (name_version). */
    public File getCodeCacheFile(String completeName) {
        return new File(getCodeCacheDir(), completeName);
    }

    public StorageInfoStore getStorageInfoStore() {
        return new StorageInfoStore();
    }

    /** The bundles that have a cache file. */
    public class StorageInfoStore {
        public Collection<CodeCacheStorageInfo> getStorageInfos() {
            Collection<CodeCacheStorageInfo> infos = new ArrayList<>();
            synchronized (CodeCacheManager.this) {
                for (String key : cacheFiles.keySet()) {
                    infos.add(new CodeCacheStorageInfo(key.substring(0, key.lastIndexOf('@'))));
                }
            }
            return infos;
        }

        /** The cache record of a bundle by its complete name (name_version); null when it has no cache file. */
        public CodeCacheStorageInfo getStorageInfo(String completeName) {
            synchronized (CodeCacheManager.this) {
                for (Map.Entry<String, File> entry : cacheFiles.entrySet()) {
                    String key = entry.getKey();
                    int at = key.lastIndexOf('@');
                    if ((key.substring(0, at) + "_" + key.substring(at + 1)).equals(completeName) && entry.getValue().exists()) {
                        return new CodeCacheStorageInfo(key.substring(0, at), entry.getValue());
                    }
                }
            }
            return null;
        }
    }

    /**
     * Drops the code cache of one bundle version, deleting its file when there is one.
     * The reason code says why the cache is dropped; it is not otherwise used here.
     */
    public synchronized void deleteCodeCache(String bundleName, String bundleVersion, int reason) {
        File file = cacheFiles.remove(bundleName + "@" + bundleVersion);
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
