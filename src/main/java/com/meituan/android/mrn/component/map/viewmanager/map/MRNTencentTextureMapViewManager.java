/*
 * Exposes a map to React Native as MRNTencentTextureMapView, building an MRNTextureMapView with
 * the constant 1. The provider stored at construction and the current uptime go to every view
 * created.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNMapViewOptions;
import com.meituan.android.mrn.component.map.view.map.MRNTextureMapView;
import com.sankuai.meituan.mapsdk.maps.AbstractMapView;

import javax.annotation.Nonnull;

public class MRNTencentTextureMapViewManager extends MRNMapViewManager {

    /**
     * Held for the manager's lifetime and passed unchanged to each created view.
     */
    private MRNMapExtraProvider mrnMapExtraProvider;

    public MRNTencentTextureMapViewManager(MRNMapExtraProvider mrnMapExtraProvider) {
        this.mrnMapExtraProvider = mrnMapExtraProvider;
    }

    @Override
    @Nonnull
    public String getName() {
        return "MRNTencentTextureMapView";
    }

    @Override
    @Nonnull
    protected AbstractMapView createMapView(ThemedReactContext reactContext, String surfaceId,
                                            String componentId, MRNMapViewOptions option, String moduleName) {

        // Same arguments as MRNTencentMapViewManager except the view class; elapsedRealtime keeps
        // rising through sleep, so creation times are comparable across views.
        return new MRNTextureMapView(reactContext, 1, mrnMapExtraProvider, SystemClock.elapsedRealtime(), surfaceId,
                componentId, option, moduleName);
    }
}
