// Stand-in for the hot-patch engine's loaded-patch registry: it keeps the class loader of each patch
// the engine has loaded; this stand-in loads no patch code, so none is ever registered.
package com.meituan.robust;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PatchManager {
    private static final Map<String, ClassLoader> LOADERS = new ConcurrentHashMap<>();

    private PatchManager() {
    }

    /**
     * The class loader the patch was loaded with; null when it is not loaded.
     */
    public static ClassLoader getPatchClassLoader(Patch patch) {
        if (patch == null || patch.getLocalPath() == null) {
            return null;
        }
        return LOADERS.get(patch.getLocalPath());
    }
}
