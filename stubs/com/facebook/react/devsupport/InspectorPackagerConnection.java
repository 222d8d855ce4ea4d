// Stand-in for React Native's inspector connection to the packager; no packager runs on this host.
package com.facebook.react.devsupport;

public class InspectorPackagerConnection {

    /** Whether and when the last bundle came from the packager. */
    public static class BundleStatus {
    }

    public interface BundleStatusProvider {
        BundleStatus getBundleStatus();
    }
}
