/*
 * Registers HeatMapOverlayView with React Native under the name MRNHeatMapOverlay, creating one
 * view per JavaScript element. It forwards the config prop's map directly to the view, which
 * applies it.
 */
package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.map.view.childview.HeatMapOverlayView;

import javax.annotation.Nonnull;

/**
 * RN HeatMapOverlay viewManager
 */
public class MRNHeatMapOverlayManager extends ViewGroupManager<HeatMapOverlayView> {

    @Nonnull
    @Override
    public HeatMapOverlayView createViewInstance(ThemedReactContext reactContext) {
        return new HeatMapOverlayView(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        // JavaScript must require the native component by exactly this name.
        return "MRNHeatMapOverlay";
    }

    /**
     * React Native calls this whenever the config prop changes.
     */
    @ReactProp(name = "config")
    public void setConfig(HeatMapOverlayView view, ReadableMap config) {
        view.setConfig(config);
    }

}
