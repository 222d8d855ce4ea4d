// Stand-in for the hot-patch engine's patch record: what the engine knows of one patch (name, where
// it comes from, where it lies, its checksum and whether it is applied).
package com.meituan.robust;

public class Patch {
    private String name;
    private String url;
    private String md5;
    private String localPath;
    private String tempPath;
    private String appHash;
    private String patchesInfoImplClassFullName;
    private boolean appliedSuccess;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Where the decrypted patch is written before it is loaded.
     */
    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getAppHash() {
        return appHash;
    }

    public void setAppHash(String appHash) {
        this.appHash = appHash;
    }

    public String getPatchesInfoImplClassFullName() {
        return patchesInfoImplClassFullName;
    }

    public void setPatchesInfoImplClassFullName(String name) {
        this.patchesInfoImplClassFullName = name;
    }

    public boolean isAppliedSuccess() {
        return appliedSuccess;
    }

    public void setAppliedSuccess(boolean appliedSuccess) {
        this.appliedSuccess = appliedSuccess;
    }

    @Override
    public String toString() {
        return "Patch{name=" + name + ", md5=" + md5 + ", applied=" + appliedSuccess + "}";
    }
}
