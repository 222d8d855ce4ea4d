/*
 * Controller that brings the device's bundle files in line with a server list, rebuilding a
 * changed bundle from a binary delta applied to the previously downloaded APK where it can and
 * falling back to a full download. fetchNetworkFiles posts the local list and keeps only entries
 * with md5 and url, giving each a temp path. downloadAndApply consumes that set: it first runs
 * mergeFiles, then downloads or patches each selected file and verifies it. Shared state lives in
 * the DynFile objects themselves, since mergeFiles rewrites paths and md5 on network entries and
 * removes local ones, and the later steps read those values.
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
import com.meituan.android.loader.impl.bean.DiffPatch;
import com.meituan.android.loader.impl.utils.LogUtils;
import com.meituan.met.mercury.delta.apply.DeltaApplierFactory;
import com.meituan.met.mercury.delta.shared.DeltaMethodEnum;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DiffPathControllerImp extends DynloaderControllerABS {


    private volatile static DiffPathControllerImp instance = null;

    /**
     * Lazily creates the single instance; the base constructor sets DynLoaderManager's base dir on
     * the first creation that sees a non-null context.
     */
    public synchronized static DiffPathControllerImp getInstance() {
        if (instance == null) {
            synchronized (DiffPathControllerImp.class) {
                if (instance == null) {
                    instance = new DiffPathControllerImp();
                }
            }
        }
        return instance;
    }

    private DiffPathControllerImp() {
    }

    @Override
    public Set<DynFile> fetchNetworkFiles(String url, Set<DynFile> localFiles, String hash) {
        String info = null;
        try {
            // If the post throws, info stays null after the report and is still handed to
            // parseFiles.
            info = DynPigeon.postPatchRequest(url, localFiles);
        } catch (Throwable e) {
            DynReporter.getInstance().reportException(e, "fetchNetworkList failed");
        }
        Set<DynFile> networkFiles = DynLoaderManager.parseFiles(info);
        if (networkFiles != null) {
            for (Iterator<DynFile> iterator = networkFiles.iterator(); iterator.hasNext(); ) {
                // Entries that lack md5 or url are removed. Survivors get the app hash and a temp
                // path of baseDir + md5 + "_temp.apk", so md5 "abc" gives <baseDir>abc_temp.apk.
                Object item = iterator.next();
                boolean isValidInfo = false;
                if (item instanceof DynFile) {
                    DynFile file = (DynFile) item;
                    if (file.getMd5() != null && file.getUrl() != null) {
                        file.setAppHash(hash);
                        file.setTempPath(DynLoaderManager.baseDir + file.getMd5() + "_temp.apk");
                        isValidInfo = true;
                    }
                }
                if (!isValidInfo) {
                    iterator.remove();
                }
            }
        }
        return networkFiles;
    }

    /**
     * 下载网络文件，有差分补丁时优先走差分合成，失败时走全量下载
     * @param localFiles    本地文件集合
     * @param networkFiles  网络文件集合
     * @param updatePolicy  更新策略
     * @param params        bundle过滤参数
     * @return 下载或校验失败的文件集合，没有需要下载的文件时为null
     */
    @Override
    public Set<DynFile> downloadAndApply(Set<DynFile> localFiles, Set<DynFile> networkFiles, int updatePolicy, DynParams params) {
        // mergeFiles must run first: it carries cached paths onto matching network entries and
        // sets delta base paths, and both isFileAvailable and needsDiff below depend on them.
        mergeFiles(localFiles, networkFiles);
        // True for syncPolicy 0 or any value other than 1. For policy 1 it is true only when some
        // network file with priority 0 already has its temp file on disk.
        boolean isNotNeedToPerformPriority = hasPriorityFiles(networkFiles, updatePolicy);

        Set<DynFile> preDownloadFiles = new HashSet<>();
        for (DynFile file : networkFiles) {
            // A file whose temp APK exists and whose unzipped copy exists, or can be produced now,
            // is added to localFiles with no download.
            if (isFileAvailable(file)) {
                localFiles.add(file);
            } else {
                // A missing file is queued when its bundle name contains any block-list or
                // match-list entry, or when the priority check passes; with the flag false, only
                // files whose priority is not 1 pass.
                boolean isAllFoundInBoundleName = this.matchesBundleFilter(file, params);
                if (isAllFoundInBoundleName || isPriorityAllowed(file, isNotNeedToPerformPriority)) {
                    preDownloadFiles.add(file);
                }
            }
        }
        // Null here means nothing was queued.
        if (preDownloadFiles.size() == 0) {
            return null;
        }
        // Created only on the first failure, so null is also returned when every queued file
        // succeeds.
        Set<DynFile> failedFiles = null;
        for (DynFile file : preDownloadFiles) {
            // Entries without url or md5 are skipped: they are neither added to localFiles nor
            // counted as failed.
            if (TextUtils.isEmpty(file.getUrl()) || TextUtils.isEmpty(file.getMd5())) {
                continue;
            }
            if (TextUtils.isEmpty(file.getTempPath())) {
                file.setTempPath(DynLoaderManager.baseDir + file.getMd5() + "_temp.apk");
            }

            boolean downloadSucess = false;
            // True only when mergeFiles gave the delta a base path, which is the temp APK of a
            // cached file with the same bundle name.
            if(needsDiff(file, localFiles)) {
                if (file.getDelta() != null) {
                    if (TextUtils.isEmpty(file.getDelta().getPatchPath())) {
                        // The patch path defaults to one built from the delta's md5, kept apart
                        // from the target temp path that is built from the file's md5.
                        file.getDelta().setPatchPath(DynLoaderManager.baseDir + file.getDelta().getMd5() + "_temp.apk");
                    }
                    if (!TextUtils.isEmpty(file.getDelta().getBasePath())) {
                        downloadSucess = applyPatch(file, file.getDelta().getBasePath(), file.getDelta().getPatchPath());
                    }
                }

                // 差分差补丁失败，走降级全量下载逻辑
                if(!downloadSucess){
                    // The full download writes to the same temp path as the patch output; on
                    // failure applyPatch has already deleted that file, and the base with it.
                    downloadSucess = DynLoaderManager.download(file.getUrl(), new File(file.getTempPath()));
                    LogUtils.log("差分补丁失败，走降级全量下载逻辑====="+ file.getBundleName());
                }
            }else {
                downloadSucess = DynLoaderManager.download(file.getUrl(), new File(file.getTempPath()));
                LogUtils.log("当前没有差分，走全量下载逻辑====="+ file.getBundleName());
            }

            // Reported with code 11 after any successful download, then with 13 or 14 depending on
            // verification. A failed download reports 12 instead.
            if (downloadSucess) {
                DynReporter.getInstance().reportBundle(file, 11);
                if (verifyFile(file)) {
                    localFiles.add(file);
                    DynReporter.getInstance().reportBundle(file, 13);
                } else {
                    if (failedFiles == null) {
                        failedFiles = new HashSet<>();
                    }
                    failedFiles.add(file);
                    DynReporter.getInstance().reportBundle(file, 14);
                }
            } else {
                if (failedFiles == null) {
                    failedFiles = new HashSet<>();
                }
                failedFiles.add(file);
                DynReporter.getInstance().reportBundle(file, 12);
            }
        }
        return failedFiles;
    }

    @Override
    boolean isFileAvailable(DynFile file) {
        // Needs the temp APK on disk and an existing unzipped copy. A missing copy is unzipped
        // into baseDir from the temp APK, and an unzip failure is reported and ends in false.
        // Unlike verifyFile, it does no md5 or APK check.
        if (file == null || file.getTempPath() == null || file.getMd5() == null) {
            return false;
        }
        File tempFile = new File(file.getTempPath());
        if (!tempFile.exists()) {
            return false;
        }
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

    /**
     * 确认下载的文件是否可用以及文件的完整性
     * @param file 网络请求返回对应的文件
     * @return 文件经过校验是否可用
     */
    @Override
    boolean verifyFile(DynFile file) {
        // Checks run in order: the temp file exists, its md5 matches, and the APK passes verifyApk
        // with DynLoaderInit.context. On an md5 or APK failure, clearTempPath drops the entry's
        // reference to the bad file. Unzipping happens only after both checks pass.
        if (file == null || file.getTempPath() == null || file.getMd5() == null) {
            return false;
        }
        File tempF = new File(file.getTempPath());
        if (!tempF.exists()) {
            return false;
        }
        if (!DynLoaderUtils.checkMd5(file.getMd5(), tempF)) {
            file.clearTempPath();
            return false;
        }
        if (!DynLoaderUtils.verifyApk(DynLoaderInit.context, file.getTempPath())) {
            file.clearTempPath();
            return false;
        }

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

    @Override
    void mergeFiles(Set<DynFile> localFiles, Set<DynFile> networkFiles) {
        // Each local entry is either kept with its paths carried over, or removed from localFiles
        // with its files deleted.
        for (Iterator<DynFile> it = localFiles.iterator(); it.hasNext(); ) {
            DynFile localFile = it.next();
            boolean isCached = false;
            boolean isPatched = false;
            for (DynFile networkFile : networkFiles) {
                // A match is the same md5 or the same non-null originMd5; networkFile md5 must be
                // non-null, as fetchNetworkFiles ensures. Every match is updated, so several
                // network entries can take one local entry's values.
                if (networkFile.getMd5().equals(localFile.getMd5()) || (networkFile.getOriginMd5() != null && localFile.getOriginMd5() != null && networkFile.getOriginMd5().equals(localFile.getOriginMd5()))) {
                    networkFile.setLocalPath(localFile.getLocalPath());
                    networkFile.setTempPath(localFile.getTempPath());
                    // The network entry takes the local md5, so for example a network entry with
                    // md5 B matched by originMd5 to a local entry with md5 A is later verified
                    // against A and finds its existing files.
                    networkFile.setMd5(localFile.getMd5());
                    networkFile.setUrl(localFile.getUrl());
                    networkFile.setName(localFile.getName());
                    isCached = true;
                }
            }

            if (!isCached) {
                for (DynFile networkFile : networkFiles) {
                    // With no cached match, the local temp APK becomes the delta base of every
                    // network entry with a delta and an equal bundle name; networkFile bundle name
                    // must be non-null here.
                    if (networkFile.getDelta() != null && networkFile.getBundleName().equals(localFile.getBundleName())) {
                        networkFile.getDelta().setBasePath(localFile.getTempPath());
                        isPatched = true;
                    }
                }
            }
            // The unzipped copy of an uncached local entry is always deleted. The temp APK is kept
            // only when it serves as a delta base.
            if (!isCached) {
                DynLoaderManager.deleteFile(localFile.getLocalPath());
                if (!isPatched) {
                    DynLoaderManager.deleteFile(localFile.getTempPath());
                }
                it.remove();
            }
        }
    }


    /**
     * 网络文件是否带有差分补丁以及可用的基线文件
     * @param networkFile
     * @param localFiles
     * @return
     */
    private boolean needsDiff(DynFile networkFile, Set<DynFile> localFiles) {
        if (networkFile == null) {
            return false;
        }
        DiffPatch diffPatch = networkFile.getDelta();
        if (diffPatch == null) {
            return false;
        }
        // The only condition is a non-empty base path on the delta.
        return !TextUtils.isEmpty(diffPatch.getBasePath());
    }


    /**
     * 下载差分补丁，并与基线文件合成到tempPath
     */
    public static boolean applyPatch(DynFile dynFile, String basePath, String patchPath) {
        DiffPatch diffPatch = dynFile.getDelta();
        if (diffPatch == null) {
            return false;
        }

        boolean diffPath = false;
        boolean diffApply = false;
        try {
            // The patch is downloaded to patchPath, and only if its md5 matches the delta's md5 is
            // the applier for the method code run. The applier combines base and patch into the
            // file's temp path.
            diffPath = DynLoaderManager.download(dynFile.getDelta().getUrl(), new File(patchPath));
            if (diffPath && DynLoaderUtils.checkMd5(dynFile.getDelta().getMd5(), new File(patchPath))) {
                DynReporter.getInstance().reportDeltaStatus(dynFile , dynFile.getDelta().getMd5(), 25);
                LogUtils.log("差分补丁下载成功====="+ dynFile.getBundleName());
                try {
                    DeltaApplierFactory.getApplier(DeltaMethodEnum.fromCode(dynFile.getDelta().getMethod()))
                            .apply(basePath, patchPath, dynFile.getTempPath());
                    diffApply = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    DynReporter.getInstance().reportException(e, "DiffPatch apply failed");
                }
            }else  {
                LogUtils.log("差分补丁下载失败====="+ dynFile.getBundleName());
                DynReporter.getInstance().reportDeltaStatus(dynFile , dynFile.getDelta().getMd5(), 26);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DynReporter.getInstance().reportException(e, "DiffPatch download failed");
            DynLoaderManager.deleteFile(patchPath);
            DynLoaderManager.deleteFile(dynFile.getTempPath());
            DynLoaderManager.deleteFile(basePath);
            DynReporter.getInstance().reportDeltaStatus(dynFile , dynFile.getDelta().getMd5(), 28);
            LogUtils.log("差分补丁合成失败====="+ dynFile.getBundleName());
            return false;
        } catch (Throwable e) {
            if (!diffApply) {
                DynLoaderManager.deleteFile(patchPath);
                DynLoaderManager.deleteFile(dynFile.getTempPath());
                DynLoaderManager.deleteFile(basePath);
                DynReporter.getInstance().reportDeltaStatus(dynFile , dynFile.getDelta().getMd5(), 28);
                LogUtils.log("差分补丁合成失败====="+ dynFile.getBundleName());
            } else {
                DynLoaderManager.deleteFile(basePath);
                DynLoaderManager.deleteFile(patchPath);
                DynReporter.getInstance().reportDeltaStatus(dynFile , dynFile.getDelta().getMd5(), 27);
                LogUtils.log("差分补丁合成成功====="+ dynFile.getBundleName());
            }
            e.printStackTrace();
            DynReporter.getInstance().reportException(e, "DiffPatch apply failed");
            return diffApply;
        }

        // On success only the base and the patch are deleted, and the rebuilt temp APK stays for
        // verifyFile (code 27). On failure all three go (code 28), so the cached base is lost
        // before the fallback download.
        if (!diffApply) {
            DynLoaderManager.deleteFile(patchPath);
            DynLoaderManager.deleteFile(dynFile.getTempPath());
            DynLoaderManager.deleteFile(basePath);
            DynReporter.getInstance().reportDeltaStatus(dynFile , dynFile.getDelta().getMd5(), 28);
            LogUtils.log("差分补丁合成失败====="+ dynFile.getBundleName());
        } else {
            DynLoaderManager.deleteFile(basePath);
            DynLoaderManager.deleteFile(patchPath);
            DynReporter.getInstance().reportDeltaStatus(dynFile , dynFile.getDelta().getMd5(), 27);
            LogUtils.log("差分补丁合成成功====="+ dynFile.getBundleName());
        }
        return diffApply;
    }


}
