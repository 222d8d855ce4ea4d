// Stand-in for React Native's listener of a bundle download from the packager; no packager runs on this host.
package com.facebook.react.devsupport.interfaces;

public interface DevBundleDownloadListener {
}
