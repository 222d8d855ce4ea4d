/*
 * Bean for one differential patch: the download url, the expected md5, the base version and the
 * method code. patchPath and basePath are filled on the device: DiffPathControllerImp sets
 * basePath from a cached file's temp path in mergeFiles, and defaults patchPath to baseDir + md5 +
 * "_temp.apk".
 */
package com.meituan.android.loader.impl.bean;

/**
 * 差分补丁数据实体
 */
public class DiffPatch {
    String url;
    String md5;
    String baseVersion;
    /**
     * DiffPathControllerImp.applyPatch passes this to DeltaMethodEnum.fromCode to choose the
     * applier.
     */
    String method;
    String patchPath;
    String basePath;

    public String getPatchPath() {
        return patchPath;
    }

    public void setPatchPath(String patchPath) {
        this.patchPath = patchPath;
    }

    public String getBaseVersion() {
        return baseVersion;
    }

    public void setBaseVersion(String baseVersion) {
        this.baseVersion = baseVersion;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }


    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

}
