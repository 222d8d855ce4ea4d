/*
 * Registers the IM bridge with React Native. createNativeModules returns this package's
 * DaXiangMRNModule together with IMSDKModule, both built on the given context, and
 * createViewManagers supplies one SGBMRNTextInputViewManager.
 */
package com.sankuai.saas.store.biz.daxiang.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.sankuai.meituan.retail.mrn.plugin.mrn.bridge.IMSDKModule;
import com.sankuai.meituan.retail.mrn.plugin.mrn.rnview.SGBMRNTextInputViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 大象的mrn插件
 */
public class DaXiangMRNReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // Fresh module instances are created on every call, and both are bound to the same
        // application context.
        return Arrays.asList(new DaXiangMRNModule(reactApplicationContext), new IMSDKModule(reactApplicationContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Collections.<ViewManager>singletonList(new SGBMRNTextInputViewManager());
    }
}
