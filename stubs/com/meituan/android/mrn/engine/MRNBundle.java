// Stand-in for the MRN engine: an installed JS bundle (name, version, type, the directory its files are unpacked into).
package com.meituan.android.mrn.engine;

public class MRNBundle {

    public String name;
    public String version;
    /** The React Native version the bundle was built for. */
    public String rnVersion;
    public int bundleType;
    public boolean manualStopLoading;
    /** Whether the bundle was built for MRN's standard container. */
    public boolean isStandard;
    /** The bundles this one needs, by name and version; empty when it needs none. */
    public java.util.List<MRNBundleDependency> dependencies = new java.util.ArrayList<>();
    /** When the bundle was installed. */
    public long timestamp;
    /** The bundle's entry, as in rn_{biz}_{entry}. */
    public String entry;
    /** The directory the engine unpacked the bundle's files into. */
    public String bundlePath;
    /** The zip file of a bundle kept zipped; null for an unpacked bundle. */
    public String mZipFilePath;
    /** Where the bundle came from. */
    public com.meituan.android.mrn.update.BundleSourceType bundleSourceType = com.meituan.android.mrn.update.BundleSourceType.DOWNLOAD_OTHER;
    /** The business the bundle belongs to. */
    public String biz;
    /** Whether the bundle is a preset copy from the app's assets. */
    public boolean isAssetInner;
    /** A locked bundle is in use and is not removed. */
    private boolean locked;
    /** Whether a page has loaded the bundle. */
    public boolean isUsed;
    /** Why the bundle is being deleted, as the delete report names it. */
    public String mDeleteSource;
    /** The bundle's common-param script names for all its requests, and per request url. */
    public java.util.Map<String, String> bundleConfigMap;
    public java.util.Map<String, String> requestConfigMap;

    public MRNBundle(String name, String version) {
        this.name = name;
        this.version = version;
        this.timestamp = System.currentTimeMillis();
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isZipBundle() {
        return mZipFilePath != null;
    }

    public String getBundlePath() {
        return bundlePath;
    }

    /** The bundle's JS file, index.js in its unpacked directory. */
    public java.io.InputStream getJSFileInputStream() throws java.io.IOException {
        return new java.io.FileInputStream(new java.io.File(bundlePath, "index.js"));
    }

    /** The bundle's name and version as one key, name_version. */
    public String getCompleteName() {
        return name + "_" + version;
    }

    @Override
    public String toString() {
        return name + "@" + version;
    }

    /** A bundle another one depends on. */
    public static class MRNBundleDependency {
        public String name;
        public String version;

        public MRNBundleDependency() {
        }

        public MRNBundleDependency(String name, String version) {
            this.name = name;
            this.version = version;
        }

        /** The dependency's name and version as one key, name_version. */
        public String getCompleteName() {
            return name + "_" + version;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof MRNBundleDependency && getCompleteName().equals(((MRNBundleDependency) o).getCompleteName());
        }

        @Override
        public int hashCode() {
            return getCompleteName().hashCode();
        }
    }
}
