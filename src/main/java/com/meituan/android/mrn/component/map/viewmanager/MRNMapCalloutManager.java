package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.map.view.childview.MRNMapCalloutView;

import javax.annotation.Nonnull;

/**
 * The map marker callout component ("MRNMapCallout"), placed as a child of a map view and configured through its
 * "config" prop.
 */
public class MRNMapCalloutManager extends ViewGroupManager<MRNMapCalloutView> {

    @Nonnull
    @Override
    public MRNMapCalloutView createViewInstance(ThemedReactContext reactContext) {
        return new MRNMapCalloutView(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "MRNMapCallout";
    }

    @ReactProp(name = "config")
    public void setConfig(MRNMapCalloutView view, ReadableMap config) {
        view.setConfig(config);
    }
}
