/*
 * Provides the debug native modules to React Native as a ReactPackage. createNativeModules builds
 * seventeen new module instances, each bound to the given context. createViewManagers contributes
 * none.
 */
package com.meituan.android.mrn.debug;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.debug.module.AppProviderModule;
import com.meituan.android.mrn.debug.module.CIPSModule;
import com.meituan.android.mrn.debug.module.CityProviderModule;
import com.meituan.android.mrn.debug.module.DeveloperSettingsModule;
import com.meituan.android.mrn.debug.module.IOModule;
import com.meituan.android.mrn.debug.module.LogCollectionModule;
import com.meituan.android.mrn.debug.module.MRNBundleInfoModule;
import com.meituan.android.mrn.debug.module.MRNBundleManagerModule;
import com.meituan.android.mrn.debug.module.MRNDevModule;
import com.meituan.android.mrn.debug.module.MRNEngineModule;
import com.meituan.android.mrn.debug.module.MRNFeatureManagerModule;
import com.meituan.android.mrn.debug.module.MRNLoggerModule;
import com.meituan.android.mrn.debug.module.MRNObtainOptimizerNodeModule;
import com.meituan.android.mrn.debug.module.MRNScanModule;
import com.meituan.android.mrn.debug.module.MRNStorageManagerModule;
import com.meituan.android.mrn.debug.module.MRNUpdaterModule;
import com.meituan.android.mrn.debug.websocket.MRNDebuggerBridgeModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MRNDebugPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The explicit NativeModule type argument makes the result a List<NativeModule> rather
        // than a list of a narrower inferred type. The list from Arrays.asList has a fixed size.
        return Arrays.<NativeModule>asList(
                new MRNObtainOptimizerNodeModule(reactContext),
                new MRNDebuggerBridgeModule(reactContext),
                new AppProviderModule(reactContext),
                new CIPSModule(reactContext),
                new CityProviderModule(reactContext),
                new DeveloperSettingsModule(reactContext),
                new IOModule(reactContext),
                new LogCollectionModule(reactContext),
                new MRNBundleInfoModule(reactContext),
                new MRNBundleManagerModule(reactContext),
                new MRNDevModule(reactContext),
                new MRNEngineModule(reactContext),
                new MRNFeatureManagerModule(reactContext),
                new MRNLoggerModule(reactContext),
                new MRNScanModule(reactContext),
                new MRNStorageManagerModule(reactContext),
                new MRNUpdaterModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No view managers are registered; the shared empty list cannot be modified.
        return Collections.emptyList();
    }
}
