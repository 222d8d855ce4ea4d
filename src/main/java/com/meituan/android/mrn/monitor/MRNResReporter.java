/*
 * Measures how MRN bundles and the code cache use storage and sends the results as Log records on
 * one report channel; it can also delete stored bundles when storage settings allow it. Most
 * public report methods first check a switch in MRNResReportHornConfig. Many then build an option
 * map on a shared thread pool and either send the record at once or add it to pendingLogs, which
 * enqueueLog sends as a batch once it holds more than 20 entries and flushLogs empties on demand.
 * reportDeletedData runs the cleanup steps in a fixed order: older same-name versions are removed
 * first, then LRU eviction runs between two storage reports, then the code cache is measured, and
 * last the biz-access summary is sent. Two name sets, deleted asset bundles and biz accesses, are
 * loaded lazily from CIP storage as JSON and written back under the instance monitor.
 */
package com.meituan.android.mrn.monitor;

import android.text.TextUtils;

import com.facebook.common.logging.FLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPSStrategy;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.mrn.codecache.CodeCacheManager;
import com.meituan.android.mrn.codecache.CodeCacheStorageInfo;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.config.horn.MRNResReportHornConfig;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNBundleStorageInfo;
import com.meituan.android.mrn.engine.MRNStorageManager;
import com.meituan.android.mrn.update.BundleSourceType;
import com.meituan.android.mrn.utils.BundleUtils;
import com.meituan.android.mrn.utils.FileUtil;
import com.meituan.android.mrn.utils.collection.LocalCacheMap;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class MRNResReporter {
    /**
     * Every Log built in this class is sent on this channel.
     */
    public static final String reportChannel = "prism-report-mrn";
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000); getDayIndex divides by the same number
     * written as a literal.
     */
    public static final int millisPerDay = 86400000;
    public static final String tagNameKey = "tagName";
    public static final String lastTagKey = "lastTag";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to an object that is only partly built.
     */
    public static volatile MRNResReporter instance;
    private static final String logTag = "MRNResReporter";
    /**
     * Tag names for the records; most report methods below pass the same strings as literals, and
     * only the two storage-space tags are read through these constants.
     */
    public static final String tagPackageFetch = "MRNPackageFetch";
    public static final String tagPackageDelete = "MRNPackageDelete";
    public static final String tagUsePresetPackage = "MRNUsePresetPackage";
    public static final String tagBundleDownloadTiming = "MRNBundleDownloadTiming";
    public static final String tagUsedPackageStorageSpace = "MRNUsedPackageStorageSpace";
    public static final String tagUnusedPackageStorageSpace = "MRNUnusedPackageStorageSpace";
    public static final String tagTagDownload = "MRNTagDownload";
    public static final String tagBizAccess = "MRNBizAccess";
    public static final String tagZipPackageUnzip = "MRNZipPackageUnzip";

    /**
     * Option key under which a bundle's bundleSourceType value is reported by reportPackageDelete
     * and reportPackageFetch.
     */
    public static final String packageSourceKey = "packageSource";
    /**
     * Reasons written into MRNBundle.mDeleteSource: removeLowVersionBundles sets lowVersion and
     * evictBundle sets overStorage.
     */
    public static final String deleteSourceLowVersion = "lowVersion";
    public static final String deleteSourceOverStorage = "overStorage";
    public static final String deleteSourceLoadFail = "loadFail";
    public static final String deleteSourceMinVersion = "minVersion";
    public static final String deleteSourceMarkDelete = "markDelete";
    public static final String deleteSourceZipBundleDelete = "zipBundleDelete";
    /**
     * CIP storage key for the JSON set of names of asset-inner bundles that reportPackageDelete
     * has seen deleted.
     */
    public static final String assertBundleDeleteListKey = "assertBundleDeleteList";
    /**
     * CIP storage key for the JSON set of biz names that reportPackageFetch collects and
     * reportBizAccess sends and then clears.
     */
    public static final String bizAccessListKey = "bizAccessList";
    /**
     * Starting value of lastHomepageTag until reportTagDownload sees the homepage tag.
     */
    public static final String defaultTag = "default";
    /**
     * Sorts by last-used time, newest first, because o2 is compared to o1. Times 500 and 300 come
     * out as 500, 300, so lruCleanUp walks the sorted list from its end to reach the least
     * recently used bundle first.
     */
    private static final Comparator<BundleUsageInfo> usageInfoComparator = new Comparator<BundleUsageInfo>() {
        @Override
        public int compare(BundleUsageInfo o1, BundleUsageInfo o2) {
            return Long.compare(o2.getLastUsedTime(), o1.getLastUsedTime());
        }
    };
    /**
     * Cached pool, so several submitted report tasks may run at once; shared state they touch is
     * guarded by synchronized on this instance.
     */
    private ExecutorService executor = Jarvis.newCachedThreadPool("mrn-res-report");
    /**
     * Null until getAssetBundleDeleteNames loads it from storage; after that it is never null.
     */
    private Set<String> assetBundleDeleteNames;

    /**
     * Same lazy rule as assetBundleDeleteNames; reportBizAccess replaces it with an empty set
     * after each send.
     */
    private Set<String> bizAccessNames;

    /**
     * Records waiting for a batch send; enqueueLog and flushLogs only touch it while holding this
     * instance's monitor.
     */
    volatile List<Log> pendingLogs = new LinkedList<>();

    /**
     * Sent as the lastTag option of every MRNPackageFetch record.
     */
    String lastHomepageTag = defaultTag;

    /**
     * Once true, reportTagDownload no longer changes lastHomepageTag.
     */
    boolean homepageTagReported;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private MRNResReporter() {
    }

    /**
     * Sends two MRNWBRStorage records: the size of main bundles (bundleType 1) with a usage count
     * above zero plus their dependencies, and the size of the other main bundles plus any
     * dependencies not yet counted. The before value is sent as beforeCleanUp;
     * reportCleanUpStorage passes 0 before LRU cleanup and 1 after.
     */
    private void reportBundleStorage(int before) {
        MRNStorageManager storageManager = MRNStorageManager.sharedInstance();
        Map<String, BundleUsageInfo> bundleInfoMap = BundleUsageInfoStore.getInstance().getUsageInfoMap();
        Map<String, MRNBundle> unusedBundleMap = new HashMap<>();
        List<String> reportedDepNameList = new ArrayList<>();

        // Keyed by name, so when several versions share a name the one returned last by
        // getAllBundles replaces the others here.
        for (MRNBundle bundle : storageManager.getAllBundles()) {
            if (bundle.bundleType == 1) {
                unusedBundleMap.put(bundle.name, bundle);
            }
        }
        Map<String, String> usedBundleMap = new HashMap<>();
        long usedSize = 0;
        for (Map.Entry<String, BundleUsageInfo> entry : bundleInfoMap.entrySet()) {
            BundleUsageInfo usageInfo = entry.getValue();
            // A usage entry counts only if it has been used and its name matches a main bundle
            // still held in the map; usage entries of bundles no longer installed are ignored.
            if (usageInfo.getUsedCount() > 0 && unusedBundleMap.containsKey(entry.getKey())) {
                MRNBundle mrnBundle = unusedBundleMap.get(entry.getKey());
                if (mrnBundle == null) {
                    continue;
                }
                long size = getVersionedBundleSize(mrnBundle.name, mrnBundle.version);
                usedSize += size;

                usedBundleMap.put(mrnBundle.name, mrnBundle.version);
                for (MRNBundle.MRNBundleDependency dependency : mrnBundle.dependencies) {
                    // This list is shared with the unused loop below, so a dependency is counted
                    // once, on the side that reaches it first. If A (used) and B (unused) both
                    // depend on base_1, base_1's size goes only into the used total.
                    if (reportedDepNameList.contains(dependency.getCompleteName())) {
                        continue;
                    }
                    usedSize += getVersionedBundleSize(dependency.name, dependency.version);
                    reportedDepNameList.add(dependency.getCompleteName());
                }

                // Moving the bundle out leaves unusedBundleMap holding only main bundles with no
                // recorded use, which the second total measures.
                unusedBundleMap.remove(entry.getKey());
            }
        }

        // Passing null gives only the common tags, with no bundle name or version.
        Map<String, Object> usedOptions = buildBundleOptions(null);
        usedOptions.put("hasUsed", "1");
        usedOptions.put("bundleNames", usedBundleMap.keySet());
        usedOptions.put("beforeCleanUp", String.valueOf(before));
        Log usedLog = new Log.Builder("")
                .tag("MRNWBRStorage")
                .optional(usedOptions)
                .reportChannel(reportChannel)
                .value(usedSize)
                .lv4LocalStatus(true)
                .build();
        Babel.log(usedLog);

        FLog.i("reportWBR", "tag:MRNWBRStorage; value:" + usedSize + "; options" + usedOptions.toString());

        long unusedSize = 0;
        for (MRNBundle mrnBundle : unusedBundleMap.values()) {
            long size = getVersionedBundleSize(mrnBundle.name, mrnBundle.version);
            unusedSize += size;
            for (MRNBundle.MRNBundleDependency dependency : mrnBundle.dependencies) {
                if (reportedDepNameList.contains(dependency.getCompleteName())) {
                    continue;
                }
                unusedSize += getVersionedBundleSize(dependency.name, dependency.version);
                reportedDepNameList.add(dependency.getCompleteName());
            }
        }
        Map<String, Object> unusedOptions = buildBundleOptions(null);
        unusedOptions.put("hasUsed", "0");
        unusedOptions.put("bundleNames", unusedBundleMap.keySet().toString());
        unusedOptions.put("beforeCleanUp", String.valueOf(before));
        Log unusedLog = new Log.Builder("")
                .tag("MRNWBRStorage")
                .optional(unusedOptions)
                .reportChannel(reportChannel)
                .value(unusedSize)
                .lv4LocalStatus(true)
                .build();
        Babel.log(unusedLog);
        FLog.i("reportWBR", "tag:MRNWBRStorage; value:" + unusedSize + "; options" + unusedOptions.toString());
    }

    /**
     * Parses the stored JSON on first call; an empty string, missing key or JSON that parses to
     * null all end in an empty HashSet, so callers never receive null. Synchronized so two tasks
     * can't both load and overwrite the field.
     */
    private synchronized Set<String> getAssetBundleDeleteNames() {
        if (assetBundleDeleteNames == null) {
            String text = MRNCIPStorageCenter.getString2(AppContextGetter.getAppContext(), assertBundleDeleteListKey, "");
            if (!TextUtils.isEmpty(text)) {
                assetBundleDeleteNames = new Gson().fromJson(text, new TypeToken<Set<String>>() {
                }.getType());
            }
            if (assetBundleDeleteNames == null) {
                assetBundleDeleteNames = new HashSet<>();
            }
        }
        return assetBundleDeleteNames;
    }


    /**
     * Adds bundle_name and bundle_version to the common tags only when a bundle is given; with
     * null only the common tags remain.
     */
    private Map<String, Object> buildBundleOptions(MRNBundle mrnBundle) {
        Map<String, Object> map = MRNDashboard.createCommonTags();
        if (mrnBundle != null) {
            map.put("bundle_name", mrnBundle.name);
            map.put("bundle_version", mrnBundle.version);
        }
        return map;
    }


    private synchronized Set<String> getBizAccessNames() {
        if (bizAccessNames == null) {
            String text = MRNCIPStorageCenter.getString2(AppContextGetter.getAppContext(), bizAccessListKey, "");
            if (!TextUtils.isEmpty(text)) {
                bizAccessNames = new Gson().fromJson(text, new TypeToken<Set<String>>() {
                }.getType());
            }
            if (bizAccessNames == null) {
                bizAccessNames = new HashSet<>();
            }
        }
        return bizAccessNames;
    }

    /**
     * Measures the on-disk directory that the storage manager maps to the given complete name.
     */
    private long getBundleSize(String bundleCompleteName) {
        MRNStorageManager storageManager = MRNStorageManager.sharedInstance();
        File bundleDir = storageManager.getBundleDir(bundleCompleteName);
        return FileUtil.getSizeQuietly(bundleDir);
    }

    /**
     * Double-checked locking: the unlocked null check skips the lock on the common path, and the
     * second check inside the lock stops two threads that raced past the first check from each
     * creating an instance.
     */
    public static MRNResReporter getInstance() {
        if (instance == null) {
            synchronized (MRNResReporter.class) {
                if (instance == null) {
                    instance = new MRNResReporter();
                }
            }
        }
        return instance;
    }

    // Marks a main bundle and the sub-bundles only it depends on for removal; returns the freed size.
    private long evictBundle(List<MRNBundle> bundlesToRemove, MRNBundle bundle, Map<String, List<String>> baseBundleDependencies, Map<String, MRNBundle> depBundleMap, boolean hasUsed, long bundleUsedTime) {
        MRNStorageManager storageManager = MRNStorageManager.sharedInstance();
        // Bundles are only collected and tagged here; the actual removal happens in one
        // removeBundlesAndInstances call at the end of lruCleanUp.
        bundle.mDeleteSource = deleteSourceOverStorage;
        bundlesToRemove.add(bundle);
        // Size is read before anything is removed, so lruCleanUp can subtract the returned total
        // from its running storage figure.
        long deleteSize = FileUtil.getSizeQuietly(storageManager.getBundleDir(bundle.getCompleteName()));
        if (hasUsed) {
            FLog.i("reportWBR", "LRU删除使用过的包（主包）: " + bundle.getCompleteName() + "; 使用时间: " + bundleUsedTime + "; 删除的包大小: " + deleteSize);
        } else {
            FLog.i("reportWBR", "LRU删除未使用过的包（主包）: " + bundle.getCompleteName() + "; 删除的包大小: " + deleteSize);
        }

        for (MRNBundle.MRNBundleDependency mrnBundleDependency : bundle.dependencies) {
            String depName = mrnBundleDependency.getCompleteName();
            List<String> baseBundles = baseBundleDependencies.get(depName);
            FLog.i("reportWBR", "有子包 : " + depName + "; 子包被 " + baseBundles + " 使用了");
            // Without a reverse-map entry the dependency is left alone, since there is no record
            // of who shares it.
            if (baseBundles != null && baseBundles.size() != 0) {
                // A sub-bundle goes only when this bundle is the last remaining user. If x_1 is
                // used by [A, B], evicting A keeps x_1 and shrinks the list to [B]; evicting B
                // later then removes x_1.
                if (baseBundles.size() == 1 && baseBundles.get(0).equals(bundle.name)) {
                    MRNBundle depBundle = depBundleMap.get(depName);
                    // This continue also skips the removal of this bundle's name from the sharer
                    // list below.
                    if (depBundle == null) {
                        continue;
                    }
                    depBundle.mDeleteSource = deleteSourceOverStorage;
                    bundlesToRemove.add(depBundle);
                    long size2 = FileUtil.getSizeQuietly(storageManager.getBundleDir(depBundle.getCompleteName()));
                    deleteSize += size2;

                    if (hasUsed) {
                        FLog.i("reportWBR", "LRU删除使用过的包（子包）: " + depBundle.getCompleteName() + "; 使用时间: " + bundleUsedTime + "; 删除的包大小: " + size2);
                    } else {
                        FLog.i("reportWBR", "LRU删除未使用过的包（子包）: " + depBundle.getCompleteName() + "; 删除的包大小: " + size2);
                    }
                }
                // Updating the shared map is what lets a later eviction in the same cleanup see
                // that it is now the only user.
                baseBundles.remove(bundle.name);
            }
        }
        return deleteSize;
    }

    /**
     * Keeps, for each name, only the highest version of main bundles and of rn_mrn_base, and
     * removes sub-bundles that no kept version depends on. Locked bundles are never removed, and
     * the whole step is skipped when its switch is off or nothing is installed.
     */
    private void removeLowVersionBundles() {
        if (!MRNResReportHornConfig.INSTANCE.isSameNameBundleCleanEnabled()) {
            return;
        }
        MRNStorageManager storageManager = MRNStorageManager.sharedInstance();
        MRNBundleManager bundleManager = MRNBundleManager.sharedInstance();
        List<MRNBundle> installedBundles = storageManager.getAllBundles();
        if (CollectionUtils.isEmpty(installedBundles)) {
            return;
        }
        List<MRNBundle> bundlesToRemove = new ArrayList<>();
        Map<String, String> latestVersionMap = new HashMap<>();
        Map<String, List<MRNBundle.MRNBundleDependency>> dependencyMap = new HashMap<>();

        Map<String, List<MRNBundle>> bundlesMap = new HashMap<>();

        for (MRNBundle mrnBundle : installedBundles) {
            if (mrnBundle == null) {
                continue;
            }
            // The version ranking uses only main bundles and the base bundle; sub-bundles are
            // judged later by whether a kept bundle still depends on them.
            if (mrnBundle.bundleType != 1 && !isBaseBundle(mrnBundle.name)) {
                continue;
            }

            List<MRNBundle> mrnBundles = bundlesMap.get(mrnBundle.name);
            if (mrnBundles == null) {
                mrnBundles = new ArrayList<>();
                bundlesMap.put(mrnBundle.name, mrnBundles);
            }
            mrnBundles.add(mrnBundle);

            // Only a higher version than the best seen so far replaces it and its dependency list.
            // For versions 1.2, 1.5, 1.3 of one name, 1.5 and its dependencies are kept.
            if (BundleUtils.compareVersion(mrnBundle.version, latestVersionMap.get(mrnBundle.name)) <= 0) {
                continue;
            }
            latestVersionMap.put(mrnBundle.name, mrnBundle.version);
            dependencyMap.put(mrnBundle.name, mrnBundle.dependencies);
        }

        // Runs before anything is removed, so the same-name report sees every installed version
        // grouped by name.
        reportSameNamePackages(bundlesMap);

        // The union of dependencies of the kept versions only; whether a sub-bundle counts as used
        // depends on how MRNBundleDependency defines equality in this HashSet.
        Set<MRNBundle.MRNBundleDependency> usedDeps = new HashSet<>();
        for (List<MRNBundle.MRNBundleDependency> mrnBundleDependencies : dependencyMap.values()) {
            usedDeps.addAll(mrnBundleDependencies);
        }
        for (MRNBundle mrnBundle : installedBundles) {
            if (mrnBundle == null || mrnBundle.isLocked()) {
                continue;
            }
            if (mrnBundle.bundleType != 1 && !isBaseBundle(mrnBundle.name)) {
                // A dependency with this sub-bundle's own name and version is built so it can be
                // looked up in usedDeps.
                MRNBundle.MRNBundleDependency bundleDependency = new MRNBundle.MRNBundleDependency();
                bundleDependency.name = mrnBundle.name;
                bundleDependency.version = mrnBundle.version;
                if (!usedDeps.contains(bundleDependency)) {
                    FLog.i("reportWBR", "删除同名包（子包）: " + mrnBundle.getCompleteName());
                    mrnBundle.mDeleteSource = deleteSourceLowVersion;
                    bundlesToRemove.add(mrnBundle);
                }
                // Sub-bundles never reach the version comparison below, which applies only to main
                // and base bundles.
                continue;
            }
            String latestVersion = latestVersionMap.get(mrnBundle.name);
            // TextUtils.equals treats two nulls as equal, so a version equal to the kept one stays
            // and every other version is marked.
            if (!TextUtils.equals(mrnBundle.version, latestVersion)) {
                FLog.i("reportWBR", "删除同名包（主包）: " + mrnBundle.getCompleteName());
                mrnBundle.mDeleteSource = deleteSourceLowVersion;
                bundlesToRemove.add(mrnBundle);
            }
        }
        // All marked bundles are passed in a single call, which may be an empty list.
        bundleManager.removeBundlesAndInstances(bundlesToRemove);
    }

    private void reportCleanUpStorage() {
        MRNStorageManager.sharedInstance();

        // LRU cleanup and both storage reports are skipped entirely when this switch is off or the
        // configured size limit is zero or less.
        if (!MRNResReportHornConfig.INSTANCE.isLRUBundleCleanEnabled()) {
            return;
        }

        if (MRNResReportHornConfig.INSTANCE.getCleanBundleLRUMaxSize() <= 0) {
            return;
        }
        long storageThreshold = MRNResReportHornConfig.INSTANCE.getCleanBundleLRUMaxSize();

        // The two reports around lruCleanUp let the before (0) and after (1) totals be compared to
        // see what eviction freed.
        reportBundleStorage(0);

        lruCleanUp(storageThreshold);

        reportBundleStorage(1);
    }

    /**
     * Synchronized because report tasks on the cached pool may enqueue at the same time. The batch
     * goes out when the list grows past 20, that is on the 21st record, and the list is then
     * cleared.
     */
    private synchronized void enqueueLog(Log log) {
        pendingLogs.add(log);
        if (pendingLogs.size() > 20) {
            Babel.logList(pendingLogs);
            pendingLogs.clear();
        }
    }

    /**
     * Sends the total size of the code cache directory together with the names and count of
     * bundles that have storage info in the code cache store.
     */
    private void reportCodeCacheStorage() {
        CodeCacheManager codeCacheManager = CodeCacheManager.getInstance();
        File storageDir = codeCacheManager.getCodeCacheDir();
        long size = FileUtil.getSizeQuietly(storageDir);

        Collection<CodeCacheStorageInfo> codeCacheInfos = codeCacheManager.getStorageInfoStore().getStorageInfos();
        List<String> bundleNameList = new ArrayList<>();
        for (CodeCacheStorageInfo codeCacheInfo : codeCacheInfos) {
            bundleNameList.add(codeCacheInfo.getBundleName());
        }
        Map<String, Object> options = MRNDashboard.createCommonTags();
        options.put("bundleNames", bundleNameList.toString());
        options.put("bundleCounts", bundleNameList.size());

        Log codeCacheLog = new Log.Builder("")
                .tag("MRNCodeCacheStorageSpace")
                .optional(options)
                .reportChannel(reportChannel)
                .value(size)
                .lv4LocalStatus(true)
                .build();
        Babel.log(codeCacheLog);

        FLog.i("reportWBR", "tag:MRNCodeCacheStorageSpace; value:" + size + "; options" + options.toString());
    }

    /**
     * Sends the biz names collected since the last send, with their count as the value, and then
     * resets the set to empty both in memory and in storage, so each send covers one period. All
     * of this happens under the monitor, so no fetch can add a name between the send and the
     * reset.
     */
    public void reportBizAccess() {
        if (!isEnabled()) {
            return;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> options = MRNDashboard.createCommonTags();
                synchronized (MRNResReporter.this) {
                if (bizAccessNames == null) {
                    // getBizAccessNames locks the same monitor; Java monitors are re-entrant, so
                    // calling it while already holding the lock is allowed.
                    getBizAccessNames();
                }
                options.put("bizNames", bizAccessNames.toArray());

                Log bundleAccessLog = new Log.Builder("")
                        .tag("MRNBizAccess")
                        .optional(options)
                        .reportChannel(reportChannel)
                        .value(bizAccessNames.size())
                        .lv4LocalStatus(true)
                        .build();
                Babel.log(bundleAccessLog);

                // The FLog line after this assignment reports the size of the new empty set, so it
                // prints 0.
                bizAccessNames = new HashSet<>();
                FLog.i(logTag, "bizAccessList, size:%s", String.valueOf(bizAccessNames.size()));
                MRNCIPStorageCenter.setString2(AppContextGetter.getAppContext(), bizAccessListKey, new Gson().toJson(bizAccessNames));
                }
            }
        });
    }

    /**
     * The CIP storage download record is written on the caller's thread and under its own switch,
     * before the isEnabled check, so it is kept even when resource reporting is off.
     */
    public void reportBundleDownload(MRNBundle bundle, long bundleSize, boolean diffUpdate) {
        reportCipsDownload(bundle, bundleSize, diffUpdate);

        if (!isEnabled()) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> options = buildBundleOptions(bundle);
                if (bundle != null) {
                    options.put("diffUpdate", diffUpdate ? 1 : 0);
                    options.put("packageSize", bundleSize);

                    BundleSourceType downloadTiming;
                    // Both tag-driven sources are reported as homepage, remote and async-update
                    // downloads keep their own type, and every other source is reported as
                    // DOWNLOAD_OTHER.
                    switch (bundle.bundleSourceType) {
                        case DOWNLOAD_TAG_OTHER:
                        case DOWNLOAD_TAG_HOMEPAGE:
                            downloadTiming = BundleSourceType.DOWNLOAD_TAG_HOMEPAGE;
                            break;
                        case DOWNLOAD_REMOTE:
                        case DOWNLOAD_ASYNC_UPDATE:
                            downloadTiming = bundle.bundleSourceType;
                            break;
                        default:
                            downloadTiming = BundleSourceType.DOWNLOAD_OTHER;
                            break;
                    }
                    options.put("downloadTiming", downloadTiming.getValue());

                    FLog.i(logTag, "MRNBundleDownloadTiming, bundleName:%s, bundleType:%s", bundle.name, downloadTiming.getValue());
                    Log packageDownloadLog = new Log.Builder("")
                            .tag("MRNBundleDownloadTiming")
                            .optional(options)
                            .reportChannel(reportChannel)
                            .value(1)
                            .lv4LocalStatus(true)
                            .build();
                    // Queued rather than sent at once; it goes out with the next batch or
                    // flushLogs.
                    enqueueLog(packageDownloadLog);
                }
            }
        });
    }

    /**
     * Records one deletion with its reason and whether the bundle was used; for asset-inner
     * bundles it also adds the name to the stored delete set that reportUsePresetPackage checks.
     */
    public void reportPackageDelete(MRNBundle bundle, String deleteSource) {
        if (!isEnabled()) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> options = buildBundleOptions(bundle);

                // A null bundle still produces a record, carrying only the common tags.
                if (bundle != null) {
                    options.put(packageSourceKey, bundle.bundleSourceType.getValue());
                    options.put("reason", deleteSource);
                    options.put("used", bundle.isUsed);
                    if (bundle.isAssetInner) {
                        synchronized (MRNResReporter.this) {
                            if (assetBundleDeleteNames == null) {
                                getAssetBundleDeleteNames();
                            }
                            assetBundleDeleteNames.add(bundle.name);
                            // The whole set is serialized and rewritten on every asset-inner
                            // deletion.
                            MRNCIPStorageCenter.setString2(AppContextGetter.getAppContext(), assertBundleDeleteListKey, new Gson().toJson(assetBundleDeleteNames));
                        }
                    }
                    FLog.i(logTag, "MRNPackageDelete, bundleName:%s, reason:%s, used:%s", bundle.name, deleteSource, bundle.isUsed ? "true" : "false");
                }

                Log packageDeleteLog = new Log.Builder("")
                        .tag("MRNPackageDelete")
                        .optional(options)
                        .reportChannel(reportChannel)
                        .value(1)
                        .lv4LocalStatus(true)
                        .build();
                enqueueLog(packageDeleteLog);
            }
        });
    }

    /**
     * Uses its own isPackageFetchEnabled switch rather than isEnabled, so fetch records and
     * biz-name collection can run while the other reports are off.
     */
    public void reportPackageFetch(MRNBundle bundle, boolean isSuccess) {
        if (!MRNResReportHornConfig.INSTANCE.isPackageFetchEnabled()) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // A local copy is needed because the captured parameter is effectively final and
                // cannot be reassigned inside the Runnable.
                boolean isSuccess1 = isSuccess;
                Map<String, Object> options = buildBundleOptions(bundle);
                if (bundle != null) {
                    String sourceType = bundle.bundleSourceType.getValue();
                    options.put(packageSourceKey, sourceType);
                    options.put(lastTagKey, lastHomepageTag);
                    // Reads isUsed before it is set to true further down, so only a bundle
                    // object's first reported fetch sends isFirstUsed 1 and later ones send 0.
                    options.put("isFirstUsed", bundle.isUsed ? 0 : 1);

                    synchronized (MRNResReporter.this) {
                        if (bizAccessNames == null) {
                            getBizAccessNames();
                        }
                        // Each fetch adds the bundle's biz to the stored set and rewrites the
                        // JSON; duplicates collapse because it is a set.
                        bizAccessNames.add(bundle.biz);
                        MRNCIPStorageCenter.setString2(AppContextGetter.getAppContext(), bizAccessListKey, new Gson().toJson(bizAccessNames));
                    }

                    FLog.i(logTag, "MRNPackageFetch, bundleName:%s, sourceType:%s", bundle.name, sourceType);
                } else {
                    // A null bundle is always reported as a failed fetch (value 0), whatever the
                    // caller passed.
                    isSuccess1 = false;
                }
                Log packageFetchLog = new Log.Builder("")
                        .tag("MRNPackageFetch")
                        .optional(options)
                        .reportChannel(reportChannel)
                        .value(isSuccess1 ? 1 : 0)
                        .lv4LocalStatus(true)
                        .build();
                Babel.log(packageFetchLog);

                if (bundle != null) {
                    // These changes happen on the pool thread after the record is sent, so they
                    // may become visible only after reportPackageFetch has already returned to its
                    // caller.
                    bundle.bundleSourceType = BundleSourceType.DOWNLOAD_LOCAL;
                    bundle.isUsed = true;
                }
            }
        });
    }

    /**
     * Sends one queued MRNTagDownload record per tag name, in list order.
     */
    public void reportTagDownload(ArrayList<String> tagNameList) {
        if (!isEnabled()) {
            return;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                for (String tagName : tagNameList) {
                    Map<String, Object> options = MRNDashboard.createCommonTags();
                    options.put(tagNameKey, tagName);
                    FLog.i(logTag, "MRNTagDownload, tagName:%s", tagName);

                    // Only the "homepage" tag is tracked. Because that is the only value ever
                    // assigned, lastHomepageTag changes once, from "default" to "homepage", and
                    // the flag keeps it there.
                    if (TextUtils.equals(tagName, "homepage")) {
                        if (!homepageTagReported) {
                            lastHomepageTag = tagName;
                        }
                        homepageTagReported = true;
                    }

                    Log tagUpdateLog = new Log.Builder("")
                            .tag("MRNTagDownload")
                            .optional(options)
                            .reportChannel(reportChannel)
                            .value(1)
                            .lv4LocalStatus(true)
                            .build();
                    enqueueLog(tagUpdateLog);
                }
            }
        });
    }

    /**
     * Sent with logRealTime rather than queued, so this record is not held for a batch.
     */
    public void reportUsePresetPackage(MRNBundle bundle) {
        if (!isEnabled()) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> options = buildBundleOptions(bundle);
                if (bundle != null) {
                    MRNStorageManager storageManager = MRNStorageManager.sharedInstance();
                    // newUser is 1 when the storage manager does not report an old user, 0
                    // otherwise.
                    int newUser = storageManager.isOldUser() ? 0 : 1;
                    options.put("newUser", newUser);
                    if (assetBundleDeleteNames == null) {
                        getAssetBundleDeleteNames();
                    }
                    // deleted is 0 when the bundle's name is in the stored asset delete set and 1
                    // otherwise.
                    int deleted = assetBundleDeleteNames.contains(bundle.name) ? 0 : 1;
                    options.put("deleted", deleted);

                    FLog.i(logTag, "MRNUsePresetPackage, bundleName:%s, newUser:%s, deleted:%s", bundle.name, newUser == 0 ? "false" : "true", deleted == 0 ? "true" : "false");
                }
                Log usePresetPackageLog = new Log.Builder("")
                        .tag("MRNUsePresetPackage")
                        .optional(options)
                        .reportChannel(reportChannel)
                        .value(1)
                        .lv4LocalStatus(true)
                        .build();
                Babel.logRealTime(usePresetPackageLog);
            }
        });
    }

    /**
     * The given value is sent unchanged as the record's value; the FLog line labels it as a time.
     */
    public void reportZipUnzip(long value) {
        if (!isEnabled()) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> options = MRNDashboard.createCommonTags();
                FLog.i(logTag, "MRNZipPackageUnzip, time:%s", String.valueOf(value));
                Log unzipLog = new Log.Builder("")
                        .tag("MRNZipPackageUnzip")
                        .optional(options)
                        .reportChannel(reportChannel)
                        .value(value)
                        .lv4LocalStatus(true)
                        .build();
                enqueueLog(unzipLog);
            }
        });
    }

    /**
     * Splits each bundle's on-disk size into seven buckets by days since last activity, kept apart
     * for used and unused bundles, then queues fourteen records, one used and one unused per
     * bucket.
     */
    public void reportBundleStorageSpace(List<MRNBundle> bundleList, LocalCacheMap<String, MRNBundleStorageInfo> infoMap) {
        if (!isEnabled()) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                long[] usedSpace = new long[7];
                long[] unusedSpace = new long[7];

                for (MRNBundle bundle : bundleList) {
                    String key = bundle.getCompleteName();
                    MRNBundleStorageInfo mrnBundleInfo;
                    // Storage info already cached in infoMap is preferred; otherwise it is built
                    // from the bundle.
                    if (infoMap.containsKey(key)) {
                        mrnBundleInfo = infoMap.get(key);
                    } else {
                        mrnBundleInfo = MRNBundleStorageInfo.getBundleStorageInfo(bundle);
                    }
                    boolean hasUsed = bundle.isUsed;
                    File bundleFile;
                    // Zip bundles are measured by their zip file and others by their bundle path,
                    // so each bundle is counted by the file that actually holds it.
                    if (bundle.isZipBundle()) {
                        bundleFile = new File(bundle.mZipFilePath);
                    } else {
                        bundleFile = new File(bundle.getBundlePath());
                    }
                    if (hasUsed) {
                        usedSpace[getDayIndex(mrnBundleInfo.lastActiveTime)] += FileUtil.getSizeQuietly(bundleFile);
                    } else {
                        unusedSpace[getDayIndex(mrnBundleInfo.lastActiveTime)] += FileUtil.getSizeQuietly(bundleFile);
                    }
                }
                for (int i = 0; i < 7; i++) {
                    long usedStats = usedSpace[i];
                    long unusedStats = unusedSpace[i];
                    Map<String, Object> options = MRNDashboard.createCommonTags();
                    // days runs from 1 to 7, so bucket 0 is sent as 1 and the last bucket, which
                    // also holds everything older, is sent as 7.
                    options.put("days", i + 1);

                    // Both records of a bucket share the same options map and differ only in tag
                    // and value.
                    Log usedSpaceLog = new Log.Builder("")
                            .tag(MRNResReporter.tagUsedPackageStorageSpace)
                            .optional(options)
                            .reportChannel(reportChannel)
                            .value(usedStats)
                            .lv4LocalStatus(true)
                            .build();
                    enqueueLog(usedSpaceLog);

                    Log unusedSpaceLog = new Log.Builder("")
                            .tag(MRNResReporter.tagUnusedPackageStorageSpace)
                            .optional(options)
                            .reportChannel(reportChannel)
                            .value(unusedStats)
                            .lv4LocalStatus(true)
                            .build();
                    enqueueLog(unusedSpaceLog);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread rather than the pool and sends at once with value 0;
     * preload_info is added only for a non-empty name list.
     */
    public void reportPredownload(String msgType, String msgFrom, List<String> bundleNames) {
        if (!isEnabled()) {
            return;
        }
        Map<String, Object> options = MRNDashboard.createCommonTags();
        options.put("type", msgType);
        options.put("from", msgFrom);
        if (bundleNames != null && bundleNames.size() > 0) {
            options.put("preload_info", bundleNames);
        }

        Log usePreDownloadLog = new Log.Builder("")
                .tag("MRNBundlePredownload")
                .optional(options)
                .reportChannel(reportChannel)
                .value(0)
                .lv4LocalStatus(true)
                .build();
        Babel.log(usePreDownloadLog);
        FLog.i("reportWBR", "tag:reportPreloadUsage; options" + options.toString() );
    }


    /**
     * Sends up to two MRNSameNamePackageStorage records: the size of every version of each name
     * installed more than once, plus their dependencies, and the size of only the highest version
     * of each such name, plus its dependencies. The gap between the two is what removing older
     * versions would free. A record is sent only when its total is above zero.
     */
    public void reportSameNamePackages(Map<String, List<MRNBundle>> bundlesMap) {
        Map<String, MRNBundle> highestVersionMap = new HashMap<>();
        long totalSameNameSize = 0;
        List<String> reportedDepNameList = new ArrayList<>();

        for (Map.Entry<String, List<MRNBundle>> entry : bundlesMap.entrySet()) {
            List<MRNBundle> mrnBundles = entry.getValue();
            if (mrnBundles == null) {
                continue;
            }

            // Names with a single installed version are left out of both totals.
            if (mrnBundles.size() <= 1) {
                continue;
            }

            for (MRNBundle mrnBundle : mrnBundles) {
                MRNBundle tmpBundle = highestVersionMap.get(mrnBundle.name);
                // With versions 1.0 and 2.0 of one name, 2.0 ends up in highestVersionMap; the
                // first version seen is stored unconditionally.
                if (tmpBundle == null || BundleUtils.compareVersion(mrnBundle.version, tmpBundle.version) > 0) {
                    highestVersionMap.put(mrnBundle.name, mrnBundle);
                }
                long size = getVersionedBundleSize(mrnBundle.name, mrnBundle.version);
                totalSameNameSize += size;

                for (MRNBundle.MRNBundleDependency dependency : mrnBundle.dependencies) {
                    // Within one total each dependency is counted once, however many versions
                    // share it.
                    if (reportedDepNameList.contains(dependency.getCompleteName())) {
                        continue;
                    }
                    totalSameNameSize += getVersionedBundleSize(dependency.name, dependency.version);
                    reportedDepNameList.add(dependency.getCompleteName());
                }
            }
        }
        if (totalSameNameSize > 0) {
            Map<String, Object> beforeOptions = MRNDashboard.createCommonTags();
            beforeOptions.put("beforeCleanUp", String.valueOf(0));
            Log beforeLog = new Log.Builder("")
                    .tag("MRNSameNamePackageStorage")
                    .optional(beforeOptions)
                    .reportChannel(reportChannel)
                    .value(totalSameNameSize)
                    .lv4LocalStatus(true)
                    .build();
            Babel.log(beforeLog);
            FLog.i("reportWBR", "tag:MRNSameNamePackageStorage; value:" + totalSameNameSize + "; options" + beforeOptions.toString());
        }
        long totalHighestVersionSize = 0;
        // A fresh list so the second total counts dependencies again on its own rather than
        // skipping those already counted in the first.
        reportedDepNameList = new ArrayList<>();
        for (MRNBundle mrnBundle : highestVersionMap.values()) {
            long size = getVersionedBundleSize(mrnBundle.name, mrnBundle.version);
            totalHighestVersionSize += size;

            for (MRNBundle.MRNBundleDependency dependency : mrnBundle.dependencies) {
                if (reportedDepNameList.contains(dependency.getCompleteName())) {
                    continue;
                }
                totalHighestVersionSize += getVersionedBundleSize(dependency.name, dependency.version);
                reportedDepNameList.add(dependency.getCompleteName());
            }
        }
        if (totalHighestVersionSize > 0) {
            Map<String, Object> afterOptions = MRNDashboard.createCommonTags();
            afterOptions.put("beforeCleanUp", String.valueOf(1));
            Log afterLog = new Log.Builder("")
                    .tag("MRNSameNamePackageStorage")
                    .optional(afterOptions)
                    .reportChannel(reportChannel)
                    .value(totalHighestVersionSize)
                    .lv4LocalStatus(true)
                    .build();
            Babel.log(afterLog);
            FLog.i("reportWBR", "tag:MRNSameNamePackageStorage; value:" + totalHighestVersionSize + "; options" + afterOptions.toString());
        }
    }

    /**
     * removeLowVersionBundles, reportCleanUpStorage and reportCodeCacheStorage run one after
     * another on the caller's thread; only reportBizAccess is handed to the pool.
     */
    public void reportDeletedData() {
        if (!isEnabled()) {
            return;
        }
        FLog.i("reportWBR", "开始上报WBR删除数据");


        removeLowVersionBundles();

        reportCleanUpStorage();

        reportCodeCacheStorage();

        reportBizAccess();
    }

    /**
     * Evicts bundles until the bundle root directory fits in maxSpace: first main bundles with no
     * usage record, in install order, then used main bundles from least to most recently used. If
     * measuring the directory throws, size stays -1 and nothing is evicted for any non-negative
     * maxSpace.
     */
    public void lruCleanUp(long maxSpace) {
        MRNStorageManager storageManager = MRNStorageManager.sharedInstance();
        File storageDir = storageManager.getBundleRootDir();
        long size = -1;
        try {
            size = FileUtil.getSize(storageDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FLog.i("reportWBR", "LRU清理开始-- 当前存储空间: " + size + "; 存储阈值: " + maxSpace);
        if (size > maxSpace) {
            MRNBundleManager bundleManager = MRNBundleManager.sharedInstance();
            List<MRNBundle> installedBundles = storageManager.getAllBundles();
            List<String> sortedBundleNames = BundleUsageInfoStore.getInstance().getSortedBundleNames(usageInfoComparator);
            List<MRNBundle> unusedBundles = new ArrayList<>();

            Map<String, List<String>> baseBundleDependencies = new HashMap<>();
            Map<String, MRNBundle> depBundleMap = new HashMap<>();

            // In one pass, main bundles missing from the usage list become first-round candidates,
            // each main bundle's dependencies build a reverse map from dependency complete name to
            // the main bundle names using it, and every non-main bundle is indexed by complete
            // name for evictBundle.
            for (MRNBundle mrnBundle : installedBundles) {
                if (mrnBundle.bundleType == 1) {
                    if (!sortedBundleNames.contains(mrnBundle.name)) {
                        unusedBundles.add(mrnBundle);
                    }
                    for (MRNBundle.MRNBundleDependency dependency : mrnBundle.dependencies) {
                        List<String> dependencyPackageNames = baseBundleDependencies.get(dependency.getCompleteName());
                        if (dependencyPackageNames == null) {
                            dependencyPackageNames = new ArrayList<>();
                        }
                        dependencyPackageNames.add(mrnBundle.name);
                        baseBundleDependencies.put(dependency.getCompleteName(), dependencyPackageNames);
                    }
                } else {
                    depBundleMap.put(mrnBundle.getCompleteName(), mrnBundle);
                }
            }

            ArrayList<MRNBundle> bundlesToRemove = new ArrayList<>();

            // Stops as soon as the running size fits. For size 120 and limit 100 with unused
            // bundles A (15) and B (10), evicting A leaves 105 and evicting B leaves 95, so the
            // loop stops there.
            if (unusedBundles.size() > 0) {
                for (MRNBundle bundle : unusedBundles) {
                    if (bundle.bundleType == 1) {
                        long deletedSize = evictBundle(bundlesToRemove, bundle, baseBundleDependencies, depBundleMap, false, -1);
                        size -= deletedSize;

                        if (size <= maxSpace) {
                            break;
                        }
                    }
                }
            }
            // Walking from the end of the newest-first list evicts the least recently used bundle
            // first; names that getBundle no longer resolves are skipped.
            if (size > maxSpace) {
                int lastIndex = sortedBundleNames.size() - 1;
                for (int i = lastIndex; i >= 0; i--) {
                    String bundleName = sortedBundleNames.get(i);
                    MRNBundle bundle = storageManager.getBundle(bundleName);
                    if (bundle == null) {
                        continue;
                    }
                    long deletedSize = evictBundle(bundlesToRemove, bundle, baseBundleDependencies, depBundleMap, true,
                            BundleUsageInfoStore.getInstance().getUsageInfo(bundleName).getLastUsedTime());
                    size -= deletedSize;
                    if (size <= maxSpace) {
                        break;
                    }
                }
            }
            // Everything marked by both rounds is removed in one call, so nothing is deleted until
            // all choices are made.
            bundleManager.removeBundlesAndInstances(bundlesToRemove);
        }
    }

    // Maps the time since last activity to a bucket from 0 to 6 (days).
    int getDayIndex(long lastActiveTime) {
        // Integer division truncates, so 0 or 1 whole days give bucket 0, 3 days give 2 and 10
        // days are capped to 6; a result above Integer.MAX_VALUE would not survive the int cast.
        int daysMillis = (int) ((System.currentTimeMillis() - lastActiveTime) / 86400000);
        if (daysMillis <= 1) {
            return 0;
        }
        return Math.min(daysMillis, 7) - 1;
    }

    /**
     * Writes a one-file download record to CIPSStrategy under its own switch and returns it; it
     * returns null when the switch is off or the bundle is null, and reportBundleDownload ignores
     * the return value.
     */
    public CIPSStrategy.DownloadData reportCipsDownload(MRNBundle bundle, long bundleSize, boolean diffUpdate) {
        if (!MRNResReportHornConfig.INSTANCE.isDownloadResCIPStorageReportEnabled() || bundle == null) {
            return null;
        }
        CIPSStrategy.DownloadData data = new CIPSStrategy.DownloadData();
        data.files = new ArrayList<>();
        CIPSStrategy.SingleFileDownloadData singleFileDownloadData = new CIPSStrategy.SingleFileDownloadData();
        singleFileDownloadData.name = bundle.name;
        singleFileDownloadData.version = bundle.version;
        singleFileDownloadData.size = bundleSize;
        data.files.add(singleFileDownloadData);
        CIPSStrategy.recordDownloadById(1, data);
        FLog.i("[MRNResReporter@]reportMRNBundleDownload", "download bundle info " + data.files);

        return data;
    }

    public void reportHomepageDownloadStorage(int before) {
        MRNStorageManager storageManager = MRNStorageManager.sharedInstance();
        File storageDir = storageManager.getBundleRootDir();
        // If measuring fails, -1 is sent as the record's value rather than skipping the report.
        long size = -1;
        try {
            size = FileUtil.getSize(storageDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, Object> options = MRNDashboard.createCommonTags();
        options.put("bundleCount", MRNStorageManager.sharedInstance().getAllBundles().size());
        // The caller's before flag is sent as beforeDownload so readings taken around a homepage
        // download can be paired.
        options.put("beforeDownload", before);

        Log usePreDownloadLog = new Log.Builder("")
                .tag("MRNHomepageDownloadStorage")
                .optional(options)
                .reportChannel(reportChannel)
                .value(size)
                .lv4LocalStatus(true)
                .build();
        Babel.log(usePreDownloadLog);
        FLog.i("reportWBR", "tag:MRNHomepageDownloadStorage; value:" + size + "; options" + options.toString());
    }

    private long getVersionedBundleSize(String name, String version) {
        // For name "foo" and version "1.2.0" this looks up the directory for "foo_1.2.0".
        String bundleCompleteName = name + "_" + version;
        return getBundleSize(bundleCompleteName);
    }

    private boolean isBaseBundle(String bundleName) {
        // Case-insensitive, so "RN_MRN_BASE" also counts as the base bundle.
        return "rn_mrn_base".equalsIgnoreCase(bundleName);
    }

    /**
     * Sends a fetch report only when needed is true; fetched becomes the success flag.
     */
    public void reportFetchIfNeeded(MRNBundle bundle, boolean fetched, boolean needed) {
        if (needed) {
            reportPackageFetch(bundle, fetched);
        }
    }

    boolean isEnabled() {
        return MRNResReportHornConfig.INSTANCE.isResReportEnabled();
    }

    /**
     * Runs on the pool under the same monitor as enqueueLog and sends whatever is queued, which
     * may be an empty list, then clears it.
     */
    public void flushLogs() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (MRNResReporter.this) {
                    Babel.logList(pendingLogs);
                    pendingLogs.clear();
                }
            }
        });
    }
}
