/*
 * Extracts the part before the "|" from strings shaped like "name|rest", memoizing results in a
 * static map.
 */
package com.dianping.shield.component.shielder.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BundleUtils {

    /**
     * Static and shared by every caller; it gains one entry for each distinct input that splits
     * into exactly two parts.
     */
    private static final Map<String, String> bundleCache = new HashMap<>();

    public static String getBundleName(String bundle) {
        if (TextUtils.isEmpty(bundle)) {
            return "";
        }
        String cached = bundleCache.get(bundle);
        // An empty cached value counts as a miss, so an input like "|x", which caches "", is split
        // again on every call.
        if (!TextUtils.isEmpty(cached)) {
            return cached;
        }
        // "shop|1.2" gives "shop"; "a|b|c" and "abc" give "" and are not cached; "shop|" also
        // gives "" because split drops trailing empty parts and leaves one element.
        String[] split = bundle.split("\\|");
        if (split.length == 2) {
            bundleCache.put(bundle, split[0]);
            return split[0];
        }
        return "";
    }

}
