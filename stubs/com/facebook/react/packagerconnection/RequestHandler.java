// Stand-in for React Native's handler of a packager command; no packager connects on this host.
package com.facebook.react.packagerconnection;

public interface RequestHandler {
}
