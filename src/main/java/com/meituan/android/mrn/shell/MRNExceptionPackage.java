/*
 * Builds a native module list holding a single MRNExceptionsManagerModule tied to the given
 * MRNInstance and, when one is available, to its React instance manager's dev support manager; it
 * supplies no view managers.
 */
package com.meituan.android.mrn.shell;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.module.MRNExceptionsManagerModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 提供与MRNInstance绑定的MRNExceptionsManagerModule
 */
public class MRNExceptionPackage implements ReactPackage {
    private final MRNInstance instance;
    /**
     * Set by createNativeModules; stays null (or keeps an earlier value) when the instance or its
     * React instance manager is missing, and the module then receives that value.
     */
    private DevSupportManager devSupportManager = null;

    public MRNExceptionPackage(MRNInstance instance) {
        this.instance = instance;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        if (instance != null && instance.getReactInstanceManager() != null) {
            devSupportManager = instance.getReactInstanceManager().getDevSupportManager();
        }
        return Arrays.asList(new MRNExceptionsManagerModule(reactContext, instance, devSupportManager));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
