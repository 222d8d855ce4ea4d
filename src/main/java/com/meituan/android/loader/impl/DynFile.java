package com.meituan.android.loader.impl;

import androidx.annotation.Keep;

import com.meituan.android.loader.impl.bean.DiffPatch;

import java.io.File;

/**
 * One bundle of the delivery list (a zip of native libraries or assets): where it is fetched from,
 * its md5, the downloaded archive (tempPath) and the directory it is unpacked into (localPath).
 * Two entries with the same md5 are the same bundle.
 */
@Keep
public class DynFile {
    /** Module name that parts ask for. */
    String name;
    /** Name of the bundle in the delivery list, e.g. dynloader_lib-name. */
    String bundleName;
    public String md5;
    String originMd5;
    public String url;
    String bundleVersion;
    /** 1: native library, 2: assets. */
    int type;
    /** 0: fetched at start, 1: fetched when asked for. */
    int priority;
    DiffPatch delta;
    public String appHash;
    public String tempPath;
    public String localPath;
    String localPathBundleVersion;
    long localFileSize;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getOriginMd5() {
        return originMd5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBundleVersion() {
        return bundleVersion;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public DiffPatch getDelta() {
        return delta;
    }

    public void setAppHash(String appHash) {
        this.appHash = appHash;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    /**
     * Drops the downloaded archive, which failed its checks, so the next pass fetches it again.
     */
    public void clearTempPath() {
        DynLoaderManager.deleteFile(tempPath);
        tempPath = null;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * The bundle unpacked at localPath is this entry's version.
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
        this.localPathBundleVersion = localPath != null ? bundleVersion : null;
        this.localFileSize = localPath != null ? sizeOf(new File(localPath)) : 0;
    }

    public String getLocalPathBundleVersion() {
        return localPathBundleVersion;
    }

    public long getLocalFileSize() {
        return localFileSize;
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DynFile) || md5 == null) {
            return false;
        }
        return md5.equals(((DynFile) o).md5);
    }

    @Override
    public int hashCode() {
        return md5 != null ? md5.hashCode() : System.identityHashCode(this);
    }
}
