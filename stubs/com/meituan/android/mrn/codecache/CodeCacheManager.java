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
