package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.map.view.childview.MRNMapPolylineView;

import javax.annotation.Nonnull;

/**
 * The map polyline component ("MRNMapPolylineV2"), placed as a child of a map view and configured through its
 * "config" prop.
 */
public class MRNMapPolylineViewV2Manager extends ViewGroupManager<MRNMapPolylineView> {

    @Nonnull
    @Override
    public MRNMapPolylineView createViewInstance(ThemedReactContext reactContext) {
        return new MRNMapPolylineView(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "MRNMapPolylineV2";
    }

    @ReactProp(name = "config")
    public void setConfig(MRNMapPolylineView view, ReadableMap config) {
        view.setConfig(config);
    }
}
