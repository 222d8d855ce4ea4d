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
    /** The bundles this one needs, by name and version; null when it needs none. */
    public java.util.List<MRNBundleDependency> dependencies;
    private long timestamp;
    /** The directory the engine unpacked the bundle's files into. */
    public String bundlePath;

    public MRNBundle(String name, String version) {
        this.name = name;
        this.version = version;
        this.timestamp = System.currentTimeMillis();
    }

    public String getBundlePath() {
        return bundlePath;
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

        public MRNBundleDependency(String name, String version) {
            this.name = name;
            this.version = version;
        }

        /** The dependency's name and version as one key, name_version. */
        public String getCompleteName() {
            return name + "_" + version;
        }
    }
}
