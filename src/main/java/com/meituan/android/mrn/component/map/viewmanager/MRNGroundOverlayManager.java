/*
 * React Native view manager that exposes GroundOverlayView to JavaScript. React calls
 * createViewInstance for each element and hands the "config" prop map straight to the view's
 * setConfig.
 */
package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.map.view.childview.GroundOverlayView;

import javax.annotation.Nonnull;

public class MRNGroundOverlayManager extends ViewGroupManager<GroundOverlayView> {

    @Nonnull
    @Override
    public GroundOverlayView createViewInstance(ThemedReactContext reactContext) {
        return new GroundOverlayView(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        // The name JavaScript uses to look up this native component.
        return "MRNGroundOverlay";
    }

    /**
     * Runs each time the JavaScript side sets config; the whole map is passed on without any
     * checks.
     */
    @ReactProp(name = "config")
    public void setConfig(GroundOverlayView groundOverlayView, ReadableMap config) {
        groundOverlayView.setConfig(config);
    }
}
