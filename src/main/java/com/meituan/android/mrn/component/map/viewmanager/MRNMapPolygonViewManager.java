package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.map.view.childview.MRNMapPolygonView;

import javax.annotation.Nonnull;

/**
 * The map polygon component ("MRNMapPolygon"), placed as a child of a map view and configured through its
 * "config" prop.
 */
public class MRNMapPolygonViewManager extends ViewGroupManager<MRNMapPolygonView> {

    @Nonnull
    @Override
    public MRNMapPolygonView createViewInstance(ThemedReactContext reactContext) {
        return new MRNMapPolygonView(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "MRNMapPolygon";
    }

    @ReactProp(name = "config")
    public void setConfig(MRNMapPolygonView view, ReadableMap config) {
        view.setConfig(config);
    }
}
