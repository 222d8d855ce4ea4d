// Stand-in for the MRN engine's instance pool: the queue of the live React instances the engine stand-in created.
package com.meituan.android.mrn.engine;

import android.text.TextUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MRNInstancePool {

    private static final MRNInstancePool POOL = new MRNInstancePool();

    private final Queue<MRNInstance> instanceQueue = new ConcurrentLinkedQueue<>();

    public static MRNInstancePool getPool() {
        return POOL;
    }

    /** The live queue of the pool's instances, oldest first. */
    public Queue<MRNInstance> getInstanceQueue() {
        return instanceQueue;
    }

    /** A live instance running that bundle name and version, or null. */
    public MRNInstance findInstance(String bundleName, String version) {
        for (MRNInstance instance : instanceQueue) {
            if (instance.bundle != null && TextUtils.equals(instance.bundle.name, bundleName)
                    && TextUtils.equals(instance.bundle.version, version)) {
                return instance;
            }
        }
        return null;
    }
}
