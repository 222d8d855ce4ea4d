// Stand-in for the React Native bridge: marker for interfaces whose calls go to JS.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
