package com.meituan.android.loader;

/**
 * What the loader knows of one downloaded file: its local copy and the version the server lists.
 */
public class DynLocalFileInfo {
    public String name;
    public String localPath;
    public long localFileSize;
    public String localPathBundleVersion;
    public String bundleVersion;
    public int type;
}
