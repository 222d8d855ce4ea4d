package com.meituan.met.mercury.load.bean;

import androidx.annotation.Keep;

/**
 * A resource named by its name and version, e.g. one to release.
 */
@Keep
public class ResourceNameVersion {
    public String name;
    public String version;

    public ResourceNameVersion(String name, String version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public String toString() {
        return name + "@" + version;
    }
}
