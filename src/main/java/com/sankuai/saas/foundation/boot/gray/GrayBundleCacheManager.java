/*
 * Clears cached bundles whose gray release version has gone away or changed. clearRemovedBundles
 * compares the old and new bundle-to-version maps. It collects each old entry whose name is
 * missing from the new map or whose version differs, then passes them to clearMRNBundleCache. That
 * method looks each bundle up by name and version and removes it along with its instance. Only
 * when removal succeeds does it delete the bundle's code cache. Per-bundle failures are counted
 * and logged without stopping the loop.
 */
package com.sankuai.saas.foundation.boot.gray;

import com.meituan.android.mrn.codecache.CodeCacheManager;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 灰度 Bundle 缓存管理器
 * 负责清除对应的 MRN Bundle 缓存
 */
class GrayBundleCacheManager {

    /**
     * 清除 Bundle 的 MRN 缓存
     *
     * @param targetBundles 需要清除缓存的 Bundle 映射 (bundleName → version)
     */
    static void clearMRNBundleCache(Map<String, String> targetBundles) {
        // Returns before touching either manager when there is nothing to clear.
        if (targetBundles == null || targetBundles.isEmpty()) {
            return;
        }

        try {
            MRNBundleManager manager = MRNBundleManager.sharedInstance();
            CodeCacheManager cacheManager = CodeCacheManager.getInstance();

            int clearedCount = 0;
            int failedCount = 0;

            for (Map.Entry<String, String> entry : targetBundles.entrySet()) {
                String bundleName = entry.getKey();
                String bundleVersion = entry.getValue();

                try {
                    // 获取 Bundle 实例
                    MRNBundle bundle = manager.getBundle(bundleName, bundleVersion);
                    
                    // A bundle that is not found counts as neither cleared nor failed. Example: 3
                    // entries, 1 missing, 1 removed, 1 not removed gives cleared 1, failed 1,
                    // total 3, and a partial-failure log.
                    if (bundle != null) {
                        boolean removed = manager.removeBundleAndInstance(bundle, true);
                        
                        if (removed) {
                            // The code cache is deleted only after removal reported true, so a
                            // bundle that is still loaded keeps its cache.
                            cacheManager.deleteCodeCache(bundleName, bundleVersion, 3);
                            clearedCount++;
                        } else {
                            failedCount++;
                        }
                    }

                } catch (Exception e) {
                    // An exception from lookup, removal or cache deletion counts as a failure. If
                    // deletion throws after a successful removal, that bundle counts as failed,
                    // not cleared.
                    failedCount++;
                    Map<String, Object> ctx = new HashMap<>();
                    ctx.put("bundleName", bundleName);
                    ctx.put("bundleVersion", bundleVersion);
                    GrayLogger.error("mrn_cleanup", "bundle_clear_exception", ctx, e);
                }
            }

            // 如果有部分失败，记录日志
            if (failedCount > 0) {
                // This is logged whenever any failure occurred, including when every bundle
                // failed.
                Map<String, Object> ctx = new HashMap<>();
                ctx.put("totalBundles", targetBundles.size());
                ctx.put("clearedCount", clearedCount);
                ctx.put("failedCount", failedCount);
                GrayLogger.error("mrn_cleanup", "cache_clear_partial_failure", ctx, null);
            }

        } catch (Exception e) {
            // 记录顶层异常
            Map<String, Object> ctx = new HashMap<>();
            // The outer catch covers failures while obtaining the managers themselves.
            ctx.put("bundleCount", targetBundles.size());
            GrayLogger.error("mrn_cleanup", "cache_clear_failed", ctx, e);
        }
    }

    /**
     * 清除已移除或版本变化的 Bundle 的缓存
     *
     * @param oldMap 旧版本映射
     * @param newMap 新版本映射
     */
    static void clearRemovedBundles(Map<String, String> oldMap, Map<String, String> newMap) {
        // newMap and each old version are dereferenced for every entry. Callers therefore pass a
        // non-null newMap and non-null old versions whenever oldMap has entries.
        if (oldMap == null || oldMap.isEmpty()) {
            return;
        }

        Map<String, String> bundlesToClear = new HashMap<>();

        for (Map.Entry<String, String> entry : oldMap.entrySet()) {
            String bundleName = entry.getKey();
            String oldVersion = entry.getValue();

            // Example: old {a:1, b:2, c:3} and new {a:1, b:4} clear b@2 and c@3 under their old
            // versions and keep a. Only b is logged as version_changed.
            if (!newMap.containsKey(bundleName)) {
                bundlesToClear.put(bundleName, oldVersion);
            } else {
                String newVersion = newMap.get(bundleName);
                if (!oldVersion.equals(newVersion)) {
                    bundlesToClear.put(bundleName, oldVersion);

                    Map<String, Object> ctx = new HashMap<>();
                    ctx.put("bundle", bundleName);
                    ctx.put("oldVersion", oldVersion);
                    ctx.put("newVersion", newVersion);
                    GrayLogger.normal("bundle_clear", "version_changed", ctx);
                }
            }
        }

        if (!bundlesToClear.isEmpty()) {
            clearMRNBundleCache(bundlesToClear);
        }
    }
}
