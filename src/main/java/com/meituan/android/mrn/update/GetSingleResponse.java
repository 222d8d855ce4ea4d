/*
 * Response of the getSingle call: code and msg report the outcome, and body describes one bundle
 * by its name and version, with its download URLs and MD5 values in several forms. meta lists
 * further bundles, each with its own name, version, url and md5.
 */
package com.meituan.android.mrn.update;

import java.util.List;

public class GetSingleResponse {
    public int code;
    public String msg;
    public Body body;

    public static class Body {
        public String bundleName;
        public String bundleVersion;
        public String url;
        public String md5;
        public String dioBundleId;
        public String dioUrl;
        public String dioMD5;
        public String zip0zip9Url;
        public String md5Zip0Zip9;
        public String dioZipMD5;
        public String md5Zip0;
        public List<MetaBundle> meta;

        public static class MetaBundle {
            public String bundleName;
            public String bundleVersion;
            public String url;
            public String md5;
            public String dioBundleId;
            public String dioUrl;
            public String version;
        }
    }
}
