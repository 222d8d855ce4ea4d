/*
 * Download configuration bean: a flag that starts false and an integer patch mode that starts at
 * 0; toString prints both values.
 */
package com.meituan.android.loader.impl.bean;

/**
 * 下载配置的实体
 */
public class DynDownloadControl {

    private boolean enableDownload = false;
    /**
     * The default 0 has the same value as DynloadContrillerFactory.MODE_DIFF.
     */
    private int diffPatchMode = 0;

    public boolean isEnableDownload() {
        return enableDownload;
    }

    public void setEnableDownload(boolean enableDownload) {
        this.enableDownload = enableDownload;
    }

    public int getDiffPatchMode() {
        return diffPatchMode;
    }

    public void setDiffPatchMode(int diffPatchMode) {
        this.diffPatchMode = diffPatchMode;
    }

    @Override
    public String toString() {
        return "DynDownloadControl{" +
                "enableDownload=" + enableDownload +
                ", diffPatchMode=" + diffPatchMode +
                '}';
    }
}
