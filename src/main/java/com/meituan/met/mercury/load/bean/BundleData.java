package com.meituan.met.mercury.load.bean;

import androidx.annotation.Keep;

/**
 * One resource the delivery service lists for a business: its name, version, where to download
 * it and the checksum (MD5, hex) the download must match.
 */
@Keep
public class BundleData {
    public String name;
    public String version;
    public String url;
    public String md5;
    public String tags;

    @Override
    public String toString() {
        return "BundleData{" + name + "@" + version + ", " + url + "}";
    }
}
