/*
 * Turns a remote bundle list into verified local files. fetchNetworkFiles does an HTTP GET and
 * parses the reply into DynFile entries, keeping only those with both md5 and url and giving each
 * an app hash and a temp path under DynLoaderManager.baseDir. downloadAndApply then calls
 * mergeFiles, which pairs local and network entries and deletes unmatched local files. It puts
 * already available bundles into the local set, downloads the rest that pass the filter or
 * priority checks, and runs verifyFile on each. Both public methods change the sets they are
 * given, and temp and unzip paths all live under baseDir.
 */
package com.meituan.android.loader.impl.factory;

import android.text.TextUtils;

import com.meituan.android.loader.DynParams;
import com.meituan.android.loader.impl.DynFile;
import com.meituan.android.loader.impl.DynLoaderInit;
import com.meituan.android.loader.impl.DynLoaderManager;
import com.meituan.android.loader.impl.DynLoaderUtils;
import com.meituan.android.loader.impl.DynPigeon;
import com.meituan.android.loader.impl.DynReporter;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 通用的类
 */
public class GeneralControllerImp extends DynloaderControllerABS {

    /**
     * Volatile so a thread that skips the lock still sees a fully built instance; getInstance is
     * synchronized and also locks the class, so only one instance is ever created.
     */
    private static volatile GeneralControllerImp instance;

    public static synchronized GeneralControllerImp getInstance() {
        if (instance == null) {
            synchronized (GeneralControllerImp.class) {
                if (instance == null) {
                    instance = new GeneralControllerImp();
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to get an instance.
     */
    private GeneralControllerImp() {

    }

    @Override
    public Set<DynFile> fetchNetworkFiles(String url, final Set<DynFile> localBundles, final String appHash) {
        // If httpGet throws, the error is reported and result stays null, but it is still passed
        // to parseFiles.
        String result = null;

        try {
            result = DynPigeon.httpGet(url);
        } catch (Throwable e) {
            DynReporter.getInstance().reportException(e, "fetchNetworkList failed");
        }


        Set<DynFile> dynBundles = DynLoaderManager.parseFiles(result);

        // A null result from parseFiles is returned as is.
        if (dynBundles != null) {
            // An explicit iterator lets invalid entries be removed while looping; entries that are
            // not DynFile or lack md5 or url are dropped.
            Iterator iterator = dynBundles.iterator();
            while (iterator.hasNext()) {
                Object dyn = iterator.next();
                // 只保留带有md5和url的DynFile
                boolean unInvalid = false;
                if (dyn instanceof DynFile) {
                    DynFile dynBundle = (DynFile) dyn;
                    if (dynBundle.getMd5() != null && dynBundle.getUrl() != null) {
                        dynBundle.setAppHash(appHash);
                        // The path is joined without a separator, so md5 "abc" gives baseDir +
                        // "abc_temp.apk".
                        dynBundle.setTempPath(DynLoaderManager.baseDir + dynBundle.getMd5() + "_temp.apk");
                        unInvalid = true;
                    }
                }
                if (!unInvalid) {
                    iterator.remove();
                }
            }
        }

        return dynBundles;
    }

    @Override
    public Set<DynFile> downloadAndApply(Set<DynFile> localBundles, Set<DynFile> networkBundles, int initResult, DynParams dynParamsExtra) {
        //loop1,merge相同的bundle
        mergeFiles(localBundles, networkBundles);
        Set<DynFile> failBundles = null;
        // Worked out once, after merging, from the whole network set.
        boolean hasPriority = hasPriorityFiles(networkBundles, initResult);

        Set<DynFile> dynBundlesToDown = new HashSet<>();

        //loop2
        for (DynFile dynBundle : networkBundles) {
            if (!isFileAvailable(dynBundle)) {
                // Bundles that are not available and pass neither check are dropped without being
                // reported.
                if (matchesBundleFilter(dynBundle, dynParamsExtra) || isPriorityAllowed(dynBundle, hasPriority)) {
                    dynBundlesToDown.add(dynBundle);
                }
            } else {
                localBundles.add(dynBundle);
            }
        }
        if (dynBundlesToDown.size() == 0 ) {
            return null;
        }

        //loop3
        for (DynFile dynBundle : dynBundlesToDown) {
            // Bundles without url or md5 are skipped and not counted as failures.
            if (!TextUtils.isEmpty(dynBundle.getUrl()) && !TextUtils.isEmpty(dynBundle.getMd5())) { //判断属性
                // verifyFile clears the temp path on a bad md5 or APK, so it is rebuilt here from
                // the md5.
                if (TextUtils.isEmpty(dynBundle.getTempPath())) { //未设置下载地址
                    dynBundle.setTempPath(DynLoaderManager.baseDir + dynBundle.getMd5() + "_temp.apk");
                }

                if (DynLoaderManager.download(dynBundle.getUrl(), new File(dynBundle.getTempPath()))) {
                    // Codes 11 and 12 mark the download outcome; 13 and 14 mark the verification
                    // outcome.
                    DynReporter.getInstance().reportBundle(dynBundle, 11);
                    if (verifyFile(dynBundle)) {
                        //bundle合并
                        localBundles.add(dynBundle);
                        DynReporter.getInstance().reportBundle(dynBundle, 13); //上报bundle解压成功
                    } else {
                        // The failure set is created only on the first failure, which keeps the
                        // null return for full success.
                        failBundles = failBundles == null ? new HashSet<DynFile>() : failBundles;
                        failBundles.add(dynBundle);
                        DynReporter.getInstance().reportBundle(dynBundle, 14);
                    }
                } else {
                    failBundles = failBundles == null ? new HashSet<DynFile>() : failBundles;
                    failBundles.add(dynBundle);
                    DynReporter.getInstance().reportBundle(dynBundle, 12);
                }
            }
        }
        return failBundles;
    }

    @Override
    boolean verifyFile(DynFile dynFile) {
        if (dynFile == null || dynFile.getTempPath() == null || dynFile.getMd5() == null) {
            return false;
        }

        File bundleFile = new File(dynFile.getTempPath());
        if (!bundleFile.exists()) {
            return false;
        }
        if (!DynLoaderUtils.checkMd5(dynFile.getMd5(), bundleFile)) {
            dynFile.clearTempPath();
            //bundle合法性校验
            return false;
        }
        if (!DynLoaderUtils.verifyApk(DynLoaderInit.context, dynFile.getTempPath())) {
            dynFile.clearTempPath();
            return false;
        }

        // Same as "local path is null or its file is missing"; an existing unzipped copy is
        // reused.
        if (dynFile.getLocalPath() != null && !new File(dynFile.getLocalPath()).exists() || dynFile.getLocalPath() == null) {
            try {
                dynFile.setLocalPath(DynLoaderUtils.unzipApkFile(dynFile.getTempPath(), DynLoaderManager.baseDir));
            } catch (Throwable e) {
                // An unzip failure is only reported; the final check below then returns false.
                DynReporter.getInstance().reportException(e, "checkAvailable,unzipApkFile");
            }
        }

        return dynFile.getLocalPath() != null && new File(dynFile.getLocalPath()).exists();
    }

    @Override
    void mergeFiles(Set<DynFile> localBundles, Set<DynFile> networkBundles) {//loop1,merge相同的bundle
        for (Iterator<DynFile> iterator = localBundles.iterator(); iterator.hasNext(); ) {
            DynFile localDynBundle = iterator.next();
            boolean isSameBundle = false;
            for (DynFile networkBundle : networkBundles) {
                //比对某一个bundle的md5值与新下发的某一个bundle的md5一致，表示同一个bundle，保留本地的path
                //或者新下发的bundle与本地的某一个bundle拥有相同的originMd5，则也保留
                if (networkBundle.getMd5().equals(localDynBundle.getMd5()) || (networkBundle.getOriginMd5() != null && localDynBundle.getOriginMd5() != null && networkBundle.getOriginMd5().equals(localDynBundle.getOriginMd5()))) {
                    networkBundle.setLocalPath(localDynBundle.getLocalPath());
                    networkBundle.setTempPath(localDynBundle.getTempPath());
                    networkBundle.setMd5(localDynBundle.getMd5());
                    networkBundle.setUrl(localDynBundle.getUrl());
                    networkBundle.setName(localDynBundle.getName());
                    isSameBundle = true;
                }
            }
            //找不到同一个bundle
            if (!isSameBundle) {
                // A local bundle with no counterpart in the new list has both its files deleted
                // and is removed from the local set.
                DynLoaderManager.deleteFile(localDynBundle.getLocalPath());
                DynLoaderManager.deleteFile(localDynBundle.getTempPath());
                iterator.remove();
            }
        }
    }
}
