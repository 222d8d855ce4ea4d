/*
 * Registers one native module, JSIMRNModule, with React Native and no view managers; both factory
 * methods receive the application context React passes when it reads the package.
 */
package com.sankuai.saas.foundation.mrn.reactpackage;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.sankuai.saas.foundation.mrn.bridge.JSIMRNModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SaaSJSIReactPackage implements ReactPackage {

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(
        @NonNull ReactApplicationContext reactApplicationContext) {
      return Collections.emptyList();
    }

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(
        @NonNull ReactApplicationContext reactApplicationContext) {
      // Arrays.asList returns a fixed-size list, so callers cannot add modules to it.
      return Arrays.asList(
          new JSIMRNModule(reactApplicationContext)
      );
    }

  }
