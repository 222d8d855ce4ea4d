package com.meituan.android.mrn.update;

/**
 * A bundle the update server asks to delete, by name and version.
 */
public class ResponseDeleteBundleInfo {
    public String name;
    public String version;
}
