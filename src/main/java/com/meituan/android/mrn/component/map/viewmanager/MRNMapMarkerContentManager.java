package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.map.view.childview.MRNMapMarkerContentView;

import javax.annotation.Nonnull;

/**
 * The map marker content component ("MRNMapMarkerContent"), placed as a child of a map view and configured through its
 * "config" prop.
 */
public class MRNMapMarkerContentManager extends ViewGroupManager<MRNMapMarkerContentView> {

    @Nonnull
    @Override
    public MRNMapMarkerContentView createViewInstance(ThemedReactContext reactContext) {
        return new MRNMapMarkerContentView(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "MRNMapMarkerContent";
    }

    @ReactProp(name = "config")
    public void setConfig(MRNMapMarkerContentView view, ReadableMap config) {
        view.setConfig(config);
    }
}
