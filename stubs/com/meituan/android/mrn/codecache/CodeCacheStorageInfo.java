// Stand-in for the MRN JS engine's code cache: the record of one bundle's cached code.
package com.meituan.android.mrn.codecache;

public class CodeCacheStorageInfo {

    private final String bundleName;

    public CodeCacheStorageInfo(String bundleName) {
        this.bundleName = bundleName;
    }

    public String getBundleName() {
        return bundleName;
    }
}
