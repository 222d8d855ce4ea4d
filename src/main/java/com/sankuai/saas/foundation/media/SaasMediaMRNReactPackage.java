/*
 * React Native package that contributes no native modules and a single camera view manager.
 */
package com.sankuai.saas.foundation.media;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.sankuai.saas.foundation.media.mrncamera.MRNCameraViewReactManager;

import java.util.Arrays;
import java.util.List;

public class SaasMediaMRNReactPackage implements ReactPackage {
    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // Calling Arrays.asList with no arguments yields an empty, fixed-size list.
        return Arrays.asList();
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        // Each call builds a new MRNCameraViewReactManager instance.
        return Arrays.asList(new MRNCameraViewReactManager());
    }
}
