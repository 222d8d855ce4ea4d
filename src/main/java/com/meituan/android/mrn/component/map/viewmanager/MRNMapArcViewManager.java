package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.map.view.childview.MRNMapArcView;

import javax.annotation.Nonnull;

/**
 * The map arc component ("MRNMapArc"), placed as a child of a map view and configured through its
 * "config" prop.
 */
public class MRNMapArcViewManager extends ViewGroupManager<MRNMapArcView> {

    @Nonnull
    @Override
    public MRNMapArcView createViewInstance(ThemedReactContext reactContext) {
        return new MRNMapArcView(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "MRNMapArc";
    }

    @ReactProp(name = "config")
    public void setConfig(MRNMapArcView view, ReadableMap config) {
        view.setConfig(config);
    }
}
