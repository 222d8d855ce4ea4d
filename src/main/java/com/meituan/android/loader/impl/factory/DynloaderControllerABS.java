/*
 * Base for the download controllers. It holds the shared checks that decide whether a DynFile is
 * usable, reads the local list and the cached valid set, and decides which network files to fetch
 * through the sync-policy, priority and bundle-filter tests. Subclasses supply network fetching,
 * merging, downloading and verification. The first controller built while DynLoaderInit.context is
 * non-null sets DynLoaderManager's base dir to the app files dir, and every temp and local path
 * built here depends on it.
 */
package com.meituan.android.loader.impl.factory;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.loader.DynParams;
import com.meituan.android.loader.impl.DynFile;
import com.meituan.android.loader.impl.DynLoaderInit;
import com.meituan.android.loader.impl.DynLoaderManager;
import com.meituan.android.loader.impl.DynLoaderUtils;
import com.meituan.android.loader.impl.DynReporter;
import com.meituan.android.loader.impl.utils.DynLocalPigeon;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public abstract class DynloaderControllerABS {

    /**
     * Static, so the base dir is set once for all subclasses; a controller built with no context
     * leaves it unset, and a later one can still set it.
     */
    private static boolean initialized;

    DynloaderControllerABS() {
        if (DynLoaderInit.context != null
                && !initialized) {
            DynLoaderManager.setBaseDir(DynLoaderInit.context.getFilesDir() + File.separator);
            initialized = true;
        }
    }

    /**
     * 检测文件是否可用
     */
    boolean isFileAvailable(DynFile file) {
        if (file == null || file.getTempPath() == null || file.getMd5() == null) {
            return false;
        }
        File tempFile = new File(file.getTempPath());
        if (!tempFile.exists()) {
            return false;
        }

        // Unzips only when no existing local copy is recorded. A throw is reported and leaves
        // localPath as it was, so the next check fails.
        if (file.getLocalPath() == null ||
                !(new File(file.getLocalPath())).exists()) {
            try {
                file.setLocalPath(DynLoaderUtils.unzipApkFile(file.getTempPath(), DynLoaderManager.baseDir));
            } catch (Throwable e) {
                DynReporter.getInstance().reportException(e, "checkAvailable,unzipApkFile");
            }
        }
        if (file.getLocalPath() == null || !(new File(file.getLocalPath())).exists()) {
            return false;
        }
        return true;
    }

    abstract boolean verifyFile(DynFile file);


    /**
     * 获取本地文件列表
     */
    public Set<DynFile> fetchLocalFiles(Context context, String appHash) {
        String info = null;
        try {
            // A throw is reported and leaves info null, which still goes to parseFiles.
            info = DynLocalPigeon.fetchLocalList(context);
        } catch (Throwable e) {
            DynReporter.getInstance().reportException(e, "fetchLocalList failed");
        }
        Set<DynFile> localFiles = DynLoaderManager.parseFiles(info);
        if (localFiles != null) {
            for (Iterator<DynFile> iterator = localFiles.iterator(); iterator.hasNext(); ) {
                Object item = iterator.next();
                boolean isValidInfo = false;
                if (item instanceof DynFile) {
                    DynFile file = (DynFile) item;
                    // Only a non-null md5 is required for a local entry. It then gets the app hash
                    // and the standard temp path baseDir + md5 + "_temp.apk".
                    if (file.getMd5() != null && file.getMd5() != null) {
                        file.setAppHash(appHash);
                        file.setTempPath(DynLoaderManager.baseDir + file.getMd5() + "_temp.apk");
                        isValidInfo = true;
                    }
                }
                if (!isValidInfo) {
                    iterator.remove();
                }
            }
        }
        return localFiles;
    }

    public Set<DynFile> getValidFiles() {
        Set<DynFile> validCache = DynLoaderManager.getCachedFiles();
        if (validCache != null) {
            // The synchronized view wraps the cached set, so removals through its iterator change
            // the set that getCachedFiles returned.
            validCache = Collections.synchronizedSet(validCache);
            for (Iterator<DynFile> iterator = validCache.iterator(); iterator.hasNext(); ) {
                Object item = iterator.next();
                if (item instanceof DynFile) {
                    DynFile file = (DynFile) item;
                    // An unusable entry has both its temp and local files deleted from disk before
                    // it is removed. Items that are not DynFile are removed too.
                    if (!isFileAvailable(file)) {
                        DynLoaderManager.deleteFile(file.getTempPath());
                        DynLoaderManager.deleteFile(file.getLocalPath());
                        iterator.remove();
                    }
                } else {
                    iterator.remove();
                }
            }
        }
        return validCache;
    }

    /**
     * 获取网络列表
     */
    public abstract Set<DynFile> fetchNetworkFiles(String networkUrl, Set<DynFile> localFiles, String appHash);

    public abstract Set<DynFile> downloadAndApply(Set<DynFile> localFiles, Set<DynFile> networkFiles, int syncPolicy, DynParams params);

    abstract void mergeFiles(Set<DynFile> localFiles, Set<DynFile> networkFiles);

    /**
     * Policy 0 and unknown policies give true. Policy 1 gives true only when some file with
     * priority 0 has its temp file on disk; for example, a set holding only priority-1 files gives
     * false.
     */
    boolean hasPriorityFiles(Set<DynFile> fileToDownload, int syncPolicy) {
        if (syncPolicy == 0) {
            return true;
        }

        if (syncPolicy == 1) {
            for (DynFile pr : fileToDownload) {
                if (pr.getPriority() == 0 && !TextUtils.isEmpty(pr.getTempPath()) && (new File(pr.getTempPath())).exists()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    boolean isPriorityAllowed(DynFile file, boolean isNotNeedToPerformPriority) {
        // With the flag true, every file passes. Otherwise only files whose priority is not 1
        // pass, so priority-1 files wait under policy 1.
        if (isNotNeedToPerformPriority) {
            return true;
        }

        if (isNotNeedToPerformPriority || file.getPriority() != 1) {
            return true;
        }
        return false;
    }

    boolean matchesBundleFilter(DynFile networkFile, DynParams params) {

        // Null params or a null bundle name give false, leaving the priority check as the only way
        // to be queued.
        if (params == null) {
            return false;
        }

        String fileName = networkFile.getBundleName();
        if (fileName == null) {
            return false;
        }
        // These are plain substring tests, not patterns: bundle "pay_core" matches entry "pay". A
        // hit in the block list also returns true, which downloadAndApply treats as a reason to
        // queue the file.
        if (params.getBlockList() != null) {
            String[] blockItems = params.getBlockList();
            int count = blockItems.length;

            for (int i = 0; i < count; ++i) {
                String blockItem = blockItems[i];
                if (fileName.contains(blockItem)) {
                    return true;
                }
            }
        }

        if (params.getFileMatchList() != null) {
            String[] matchItems = params.getFileMatchList();
            int count = matchItems.length;

            for (int i = 0; i < count; ++i) {
                String fileMatchReg = matchItems[i];
                if (fileName.contains(fileMatchReg)) {
                    return true;
                }
            }
        }

        return false;
    }

}
