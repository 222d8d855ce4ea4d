/*
 * A plain holder that pairs a set of DynFile entries with an int status, through package-visible
 * fields and getters and setters.
 */
package com.meituan.android.loader.impl;

import java.util.Set;

public class DynDownloadCallBackBean {

    Set<DynFile> files;
    int status;

    public Set<DynFile> getFiles() {
        return files;
    }

    public void setFiles(Set<DynFile> files) {
        this.files = files;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
