// Stand-in for the MRN config library: the options a config key is registered with.
package com.meituan.android.mrn.utils.config;

public class ConfigOptions {

    /** Whether the key listens for live config changes and reads the cached config; with no
     *  config server behind this stand-in both come down to the cached config. */
    public boolean enabled = true;
    public boolean useCache = true;
    /** Null: the manager's own suffix rule applies; empty: no suffix. */
    public String keySuffix;
    public String appSuffix;
}
