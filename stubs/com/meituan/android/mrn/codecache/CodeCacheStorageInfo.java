// Stand-in for the MRN JS engine's code cache: the record of one bundle's cached code.
package com.meituan.android.mrn.codecache;

public class CodeCacheStorageInfo {

    private final String bundleName;
    private final java.io.File file;

    public CodeCacheStorageInfo(String bundleName) {
        this(bundleName, null);
    }

    public CodeCacheStorageInfo(String bundleName, java.io.File file) {
        this.bundleName = bundleName;
        this.file = file;
    }

    /** The cache file's path; null when the record has no file. */
    public String getFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    /** The cache file's size in bytes. */
    public long getStorageSize() {
        return file == null ? 0 : file.length();
    }

    public String getBundleName() {
        return bundleName;
    }
}
