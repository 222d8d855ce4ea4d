/*
 * Bean with a single flag, enableDiffDownload, that starts false; toString prints it as
 * DynDiffControl{enableDiffDownload=false}.
 */
package com.meituan.android.loader.impl.bean;

public class DynDiffControl {
    private boolean enableDiffDownload = false;

    public boolean isEnableDiffDownload() {
        return enableDiffDownload;
    }

    public void setEnableDiffDownload(boolean enableDiffDownload) {
        this.enableDiffDownload = enableDiffDownload;
    }


    @Override
    public String toString() {
        return "DynDiffControl{" +
                "enableDiffDownload=" + enableDiffDownload +
                '}';
    }
}
