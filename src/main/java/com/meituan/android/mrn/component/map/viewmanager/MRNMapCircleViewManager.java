package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.map.view.childview.MRNMapCircleView;

import javax.annotation.Nonnull;

/**
 * The map circle component ("MRNMapCircle"), placed as a child of a map view and configured through its
 * "config" prop.
 */
public class MRNMapCircleViewManager extends ViewGroupManager<MRNMapCircleView> {

    @Nonnull
    @Override
    public MRNMapCircleView createViewInstance(ThemedReactContext reactContext) {
        return new MRNMapCircleView(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "MRNMapCircle";
    }

    @ReactProp(name = "config")
    public void setConfig(MRNMapCircleView view, ReadableMap config) {
        view.setConfig(config);
    }
}
