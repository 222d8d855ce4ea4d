// Stand-in for the React Native bridge: one bridge instance holding the native modules (no JS engine).
package com.facebook.react.bridge;

import com.facebook.react.bridge.queue.ReactQueueConfiguration;

import java.util.Collection;

public interface CatalystInstance {

    ReactQueueConfiguration getReactQueueConfiguration();

    /** The paths of the JS files this instance has run, in order. */
    java.util.List<String> getLoadedJSList();

    <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface);

    <T extends NativeModule> boolean hasNativeModule(Class<T> nativeModuleInterface);

    <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface);

    NativeModule getNativeModule(String moduleName);

    Collection<NativeModule> getNativeModules();

    JavaScriptContextHolder getJavaScriptContextHolder();

    boolean isDestroyed();

    void destroy();
}
