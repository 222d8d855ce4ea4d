/*
 * Exposes a map to React Native as MRNMTTencentTextureMapView, building an MRNTextureMapView with
 * the constant 1 and the provider stored at construction. Each call also stamps the current uptime
 * onto the new view.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNMapViewOptions;
import com.meituan.android.mrn.component.map.view.map.MRNTextureMapView;
import com.sankuai.meituan.mapsdk.maps.AbstractMapView;

import javax.annotation.Nonnull;

public class MRNMTTencentTextureMapViewManager extends MRNMapViewManager {
    /**
     * Shared by every view this manager creates; it is held for the manager's whole lifetime.
     */
    private MRNMapExtraProvider mrnMapExtraProvider;

    public MRNMTTencentTextureMapViewManager(MRNMapExtraProvider mrnMapExtraProvider) {
        this.mrnMapExtraProvider = mrnMapExtraProvider;
    }

    @Override
    @Nonnull
    public String getName() {
        return "MRNMTTencentTextureMapView";
    }

    /**
     * Declared public, unlike the protected overrides in the sibling managers, so callers outside
     * the subclass chain can create views through this method directly.
     */
    @Override
    @Nonnull
    public AbstractMapView createMapView(ThemedReactContext reactContext, String surfaceId,
                                            String componentId, MRNMapViewOptions option, String moduleName) {
        // elapsedRealtime is read per call, so each view records its own creation time in
        // milliseconds since boot.
        return new MRNTextureMapView(reactContext, 1, mrnMapExtraProvider, SystemClock.elapsedRealtime(), surfaceId,
                componentId, option, moduleName);
    }
}
