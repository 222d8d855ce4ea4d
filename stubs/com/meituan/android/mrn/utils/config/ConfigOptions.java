// Stand-in for the MRN config library: the options a config key is registered with.
package com.meituan.android.mrn.utils.config;

public class ConfigOptions {

    /** False: the key keeps its default value and none of its slots is read. */
    public boolean enabled = true;
    public boolean useCache = true;
    /** Null: the manager's own suffix rule applies; empty: no suffix. */
    public String keySuffix;
    public String appSuffix;
}
