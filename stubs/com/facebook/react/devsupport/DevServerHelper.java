// Stand-in for React Native's packager (dev server) client; no packager runs on this host.
package com.facebook.react.devsupport;

public class DevServerHelper {

    public DevServerHelper(DevInternalSettings settings, String packageName,
            InspectorPackagerConnection.BundleStatusProvider bundleStatusProvider) {
    }
}
