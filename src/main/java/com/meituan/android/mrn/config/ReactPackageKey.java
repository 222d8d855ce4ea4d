package com.meituan.android.mrn.config;

/**
 * Names the React packages a bundle loads: every package registered for an app (no package
 * name), or only the named one of them.
 */
public class ReactPackageKey {

    public final String appName;

    public final String packageName;

    public ReactPackageKey(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }
}
