/*
 * Registers this extension's native modules and view managers with React Native.
 * createNativeModules puts the core modules from createCoreModules first and the business modules
 * from BizMRNExtModules after them, all in one list. createViewManagers always adds the countdown,
 * scanner, video and pro countdown managers. It adds the KNB web view manager only when
 * Constants.webViewInjectHandler is already set at the moment React asks for view managers.
 */
package com.sankuai.saas.extension.mrn;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.sankuai.saas.extension.mrn.bridge.AccountMRNModule;
import com.sankuai.saas.extension.mrn.bridge.EPassportMRNModule;
import com.sankuai.saas.extension.mrn.bridge.OrderExtensionMRNModule;
import com.sankuai.saas.extension.mrn.bridge.OrderPollingMRNModule;
import com.sankuai.saas.extension.mrn.bridge.PickerMRNModule;
import com.sankuai.saas.extension.mrn.bridge.fetchblob.RNFetchBlob;
import com.sankuai.saas.extension.mrn.bridge.imagepicker.ImagePickerModule;
import com.sankuai.saas.extension.mrn.utils.Constants;
import com.sankuai.saas.extension.mrn.view.countdown.CountdownViewManager;
import com.sankuai.saas.extension.mrn.view.countdownview.CountdownProViewManager;
import com.sankuai.saas.extension.mrn.view.rnvideo.ReactVideoViewManager;
import com.sankuai.saas.extension.mrn.view.scannerview.MRNScannerReactManager;
import com.sankuai.saas.extension.mrn.view.webview.RNKnbWebViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class ExMRNReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // An ArrayList is needed because both sources return Arrays.asList lists, which are
        // fixed-size and cannot be appended to.
        List<NativeModule> modules = new ArrayList<>();
        modules.addAll(createCoreModules(reactContext));
        modules.addAll(BizMRNExtModules.createModules(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        List<ViewManager> viewManagers = new LinkedList<>();
        viewManagers.add(new CountdownViewManager());
        viewManagers.add(new MRNScannerReactManager());
        viewManagers.add(new ReactVideoViewManager());
        viewManagers.add(new CountdownProViewManager());
        // The handler is checked each time this method runs, so it must be assigned before the
        // package is first queried or the web view manager is left out of that registration.
        if (null != Constants.webViewInjectHandler) {
            viewManagers.add(new RNKnbWebViewManager());
        }
        return viewManagers;
    }

    /**
     * Builds a new instance of each of the seven core bridge modules for the given context, in a
     * fixed-size list.
     */
    private List<NativeModule> createCoreModules(@NonNull ReactApplicationContext reactContext) {
        return Arrays.asList(
                new AccountMRNModule(reactContext),
                new EPassportMRNModule(reactContext),
                new PickerMRNModule(reactContext),
                new ImagePickerModule(reactContext),
                new RNFetchBlob(reactContext),
                new OrderPollingMRNModule(reactContext),
                new OrderExtensionMRNModule(reactContext)
        );
    }
}
