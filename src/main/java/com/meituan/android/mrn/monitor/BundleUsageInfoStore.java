/*
 * Holds one process-wide map from bundle name to usage record, guarded by the store's own lock;
 * reads hand out a copy of the map or a new list of its keys, so callers never iterate the live
 * map.
 */
package com.meituan.android.mrn.monitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The usage records of the main bundles, by bundle name.
 */
public class BundleUsageInfoStore {
    private static final BundleUsageInfoStore INSTANCE = new BundleUsageInfoStore();

    private final Map<String, BundleUsageInfo> usageInfoMap = new HashMap<>();

    public static BundleUsageInfoStore getInstance() {
        return INSTANCE;
    }

    /**
     * A new map on each call; the records in it are the same objects as those in the store.
     */
    public synchronized Map<String, BundleUsageInfo> getUsageInfoMap() {
        return new HashMap<>(usageInfoMap);
    }

    public synchronized BundleUsageInfo getUsageInfo(String bundleName) {
        return usageInfoMap.get(bundleName);
    }

    /**
     * The names of the recorded bundles, in the order the comparator gives their records.
     */
    public synchronized List<String> getSortedBundleNames(final Comparator<BundleUsageInfo> comparator) {
        List<String> names = new ArrayList<>(usageInfoMap.keySet());
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Runs while the store's lock is held, so both records come from one consistent
                // state of the map.
                return comparator.compare(usageInfoMap.get(a), usageInfoMap.get(b));
            }
        });
        return names;
    }
}
