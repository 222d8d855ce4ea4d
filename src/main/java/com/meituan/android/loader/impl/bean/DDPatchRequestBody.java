/*
 * Request bean carrying a list of bundle names and a set of DynFile entries. Neither field is
 * initialised, so both are null until their setter is called.
 */
package com.meituan.android.loader.impl.bean;

import com.meituan.android.loader.impl.DynFile;

import java.util.List;
import java.util.Set;

public class DDPatchRequestBody {

    private  List<String> bundleNames;

    public List<String> getBundleNames() {
        return bundleNames;
    }

    public void setBundleNames(List<String> bundleNames) {
        this.bundleNames = bundleNames;
    }

    private Set<DynFile> dynFiles;

    public Set<DynFile> getDynFiles() {
        return dynFiles;
    }

    public void setDynFiles(Set<DynFile> dynFiles) {
        this.dynFiles = dynFiles;
    }
}
