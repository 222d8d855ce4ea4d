/*
 * Decides whether named dynamic files are ready to use, by matching each name against a loaded set
 * and the remote set from DynLoaderManager. checkAvailable checks its inputs, reporting a failure
 * under the tag, then calls checkLocalAndRemote for each name and reports success or failure to
 * the loader under that name. A name passes only if it is found locally and remotely with equal
 * non-null bundle versions and a local path that does not end in "_tmp_". A passing name also has
 * its DynLoaderState set to 2.
 */
package com.meituan.android.loader.impl.control;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.loader.DynLocalFileInfo;
import com.meituan.android.loader.impl.DynFile;
import com.meituan.android.loader.impl.DynLoaderImpl;
import com.meituan.android.loader.impl.DynLoaderInit;
import com.meituan.android.loader.impl.DynLoaderManager;
import com.meituan.android.loader.impl.DynLoaderState;
import com.meituan.android.loader.impl.DynLoaderUtils;

import java.util.List;
import java.util.Set;

public class DynStateChecker {
    Context context;

    private final DynLoaderImpl loader;

    public DynStateChecker(Context context, DynLoaderImpl loader) {
        this.context = context;
        this.loader = loader;
    }


    /**
     * Returns null when the name passes, else a short reason string; only the first loaded entry
     * and the first remote entry with that name are used.
     */
    private String checkLocalAndRemote(String name, Set<DynFile> loadedList, Set<DynFile> remoteList) {
        // A name containing "../" is rejected before it is looked up at all.
        if (name == null || name.contains("../")) {
            return "illegal param fileName: " + name;
        }
        boolean isLocalExist = false;
        DynLocalFileInfo dynLocalFileInfo = new DynLocalFileInfo();
        for (DynFile fileLoadedInfo : loadedList) {
            if (name.equals(fileLoadedInfo.getName())) {
                isLocalExist = true;
                dynLocalFileInfo.name = name;
                dynLocalFileInfo.localPathBundleVersion = fileLoadedInfo.getLocalPathBundleVersion();
                dynLocalFileInfo.localFileSize = fileLoadedInfo.getLocalFileSize();
                dynLocalFileInfo.localPath = fileLoadedInfo.getLocalPath();
                dynLocalFileInfo.type = fileLoadedInfo.getType();
                break;
            }
        }

        if (!isLocalExist) {
            //本机无此加载bundle信息
            DynLoaderUtils.log(">>DynAvailableCheckerBatch has no local, name:" + name);
            return "no downloaded info";
        }

        boolean isRemoteExist = false;
        for (DynFile entity : remoteList) {
            if (TextUtils.equals(name, entity.getName())) {
                isRemoteExist = true;
                dynLocalFileInfo.bundleVersion = entity.getBundleVersion();
                break;
            }
        }
        if (!isRemoteExist) {
            //本机bundelList与远端bundleList匹配失败
            DynLoaderUtils.log(">>DynAvailableCheckerBatch has no remote, name:" + name);
            return "has no remote";
        }
        // A null remote version fails even when the local version is also null, because
        // TextUtils.equals alone would treat two nulls as equal.
        if (!TextUtils.equals(dynLocalFileInfo.bundleVersion, dynLocalFileInfo.localPathBundleVersion) || dynLocalFileInfo.bundleVersion == null) {
            return "bundleVersion not same";
        }
        if (dynLocalFileInfo.localPath != null && dynLocalFileInfo.localPath.endsWith("_tmp_")) {
            return "file names is ends with _TMP_";
        }
        // The state is set only on the passing path, after every check above, so a failing name
        // leaves its state unchanged.
        DynLoaderState.setState(dynLocalFileInfo.name, 2, dynLocalFileInfo.type);
        return null;
    }

    /**
     * Returns null when the checked names pass, else a reason string; the tag is used for the
     * checks below that apply to the whole call.
     */
    public String checkAvailable(List<String> names, String tag, boolean checkAllFiles, Set<DynFile> loadedList) {
        if (context == null) {
            loader.reportCheckFail(tag, "context is null");
            return "context is null";
        }

        if (names == null || names.size() == 0) {
            loader.reportCheckFail(tag, "file names is null");
            return "file names is null";
        }

        // An empty passed set is treated like null and replaced by the set from DynLoaderManager,
        // which can itself be empty; then each name fails with "no downloaded info".
        if (loadedList == null || loadedList.size() == 0) {
            loadedList = DynLoaderManager.getLoadedList(DynLoaderInit.context);
        }

        if (loadedList == null) {
            loader.reportCheckFail(tag, "loadedList is null");
            return "loadedList is null";
        }

        Set<DynFile> remoteList = DynLoaderManager.getRemoteList(context);
        if (remoteList == null) {
            loader.reportCheckFail(tag, "remoteList is null");
            return "remoteList is null";
        }

        String errorReason = null;
        for (String name : names) {
            errorReason = checkLocalAndRemote(name, loadedList, remoteList);
            if (errorReason == null) {
                loader.reportCheckSuccess(name, "check success");
                DynLoaderUtils.log("blockAvailable check success" + ", name:" + name);
            } else {
                loader.reportCheckFail(name, errorReason);
                DynLoaderUtils.log("blockAvailable check fail" + ", name:" + name + ", error:" + errorReason);
            }
            //为false时遇到异常即返回
            if (!checkAllFiles && errorReason != null) {
                return errorReason;
            }
        }
        // With checkAllFiles true only the last name's result is returned: for names [a, b] where
        // a fails and b passes, the loop ends with null.
        return errorReason;
    }
}
