/*
 * Registers this app's React Native bridge additions: createNativeModules returns a one-element
 * list holding a new GrayStrategyMRNModule bound to the given context, and createViewManagers
 * supplies no views.
 */
package com.sankuai.saas.store.commonapp.bundle.mrn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.sankuai.saas.store.commonapp.bundle.mrn.module.GrayStrategyMRNModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * mrn native modules
 */
public final class AppMRNReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        //noinspection ArraysAsListWithZeroOrOneArgument
        return Arrays.asList(
                (NativeModule) new GrayStrategyMRNModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list means this package adds native modules only, with no native UI components
        // for JS to render.
        return Collections.emptyList();
    }
}
