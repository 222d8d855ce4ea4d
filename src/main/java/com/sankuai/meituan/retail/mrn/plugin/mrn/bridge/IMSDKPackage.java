/*
 * Supplies the host shell with one React package. Each time that package is asked, it creates a
 * new IMSDKModule and an SGBMRNTextInputViewManager for the given React application context, so
 * JavaScript can reach the IMSDKBridge module and the custom text input view.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.bridge;

import androidx.annotation.Keep;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.shell.MRNReactPackageInterface;
import com.sankuai.meituan.retail.mrn.plugin.mrn.rnview.SGBMRNTextInputViewManager;

import java.util.ArrayList;
import java.util.List;

@Keep
public class IMSDKPackage implements MRNReactPackageInterface {
    @Override
    public List<ReactPackage> getReactPackage() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(
                new ReactPackage() {
                    @Override
                    public List<NativeModule> createNativeModules(
                            ReactApplicationContext reactApplicationContext) {
                        List<NativeModule> modules = new ArrayList<>();
                        // Each call builds a new module, and with it a new 10-thread worker pool.
                        modules.add(new IMSDKModule(reactApplicationContext));
                        return modules;
                    }

                    @Override
                    public List<ViewManager> createViewManagers(
                            ReactApplicationContext reactApplicationContext) {
                        List<ViewManager> views = new ArrayList<>();
                        views.add(new SGBMRNTextInputViewManager());
                        return views;
                    }
                });
        return packages;
    }
}
