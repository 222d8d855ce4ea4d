// Stand-in for the MRN engine's instance pool: finds a live React instance among those the engine stand-in created.
package com.meituan.android.mrn.engine;

import android.text.TextUtils;

public class MRNInstancePool {

    private static final MRNInstancePool POOL = new MRNInstancePool();

    public static MRNInstancePool getPool() {
        return POOL;
    }

    /** A live instance running that bundle name and version, or null. */
    public MRNInstance findInstance(String bundleName, String version) {
        for (MRNInstance instance : MRNInstanceManager.getInstance().getInstances()) {
            if (instance.bundle != null && TextUtils.equals(instance.bundle.name, bundleName)
                    && TextUtils.equals(instance.bundle.version, version)) {
                return instance;
            }
        }
        return null;
    }
}
