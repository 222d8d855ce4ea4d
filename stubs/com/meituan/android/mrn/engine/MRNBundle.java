// Stand-in for the MRN engine: an installed JS bundle (name, version, type).
package com.meituan.android.mrn.engine;

public class MRNBundle {

    public String name;
    public String version;
    public int bundleType;
    public boolean manualStopLoading;
    /** The bundles this one needs, by name and version; null when it needs none. */
    public java.util.List<MRNBundleDependency> dependencies;
    private long timestamp;

    public MRNBundle(String name, String version) {
        this.name = name;
        this.version = version;
        this.timestamp = System.currentTimeMillis();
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
    }
}
