package com.meituan.android.mrn.component;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.component.bottomSheet.RCTBottomSheetViewManager;
import com.meituan.android.mrn.component.listview.MRNListItemViewManager;
import com.meituan.android.mrn.component.listview.MRNListViewManager;
import com.meituan.android.mrn.component.pageview.MRNPageViewManager;
import com.meituan.android.mrn.component.realtimeblurview.RealTimeBlurViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MRN's component library in the common package list: the view managers of its components
 * (the map has a package of its own), the list view and its rows among them.
 */
public class MRNComponentPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new RCTBottomSheetViewManager());
        managers.add(new MRNPageViewManager());
        managers.add(new RealTimeBlurViewManager());
        managers.add(new MRNListViewManager());
        managers.add(new MRNListItemViewManager());
        return managers;
    }
}
