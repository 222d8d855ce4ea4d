package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.map.view.childview.MRNMapMarkerView;

import javax.annotation.Nonnull;

/**
 * The map marker component ("MRNMapMarker"), placed as a child of a map view and configured through its
 * "config" prop.
 */
public class MRNMapMarkerViewManager extends ViewGroupManager<MRNMapMarkerView> {

    @Nonnull
    @Override
    public MRNMapMarkerView createViewInstance(ThemedReactContext reactContext) {
        return new MRNMapMarkerView(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "MRNMapMarker";
    }

    @ReactProp(name = "config")
    public void setConfig(MRNMapMarkerView view, ReadableMap config) {
        view.setConfig(config);
    }
}
