/*
 * Registers MSI-backed native views with React Native: for each view name the adapter reports, it
 * builds one MSIViewManager bound to that name, so each name becomes its own component type. It
 * adds no native modules.
 */
package com.meituan.android.mrn.module.msi.msiviews;

import androidx.annotation.NonNull;

import com.facebook.common.logging.FLog;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MRNMSIPackage implements ReactPackage {

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        Set<String> msiViewNames = MRNMSIAdapter.getMsiViewNames();
        List<ViewManager> msiViewManagers = new ArrayList<ViewManager>();
        for (String msiViewName : msiViewNames) {
            ViewManager viewManager = new MSIViewManager(msiViewName, reactContext);
            msiViewManagers.add(viewManager);
        }

        // An empty name set is only logged, not treated as a failure; the package then registers
        // no views at all.
        if (msiViewManagers.isEmpty()) {
            FLog.e("[MRNMSIPackage@createViewManagers]", "msiViewManagers empty");
        }

        return msiViewManagers;
    }

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
