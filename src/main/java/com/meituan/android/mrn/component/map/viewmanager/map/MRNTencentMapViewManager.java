/*
 * Exposes a map to React Native as MRNTencentMapView, building an MRNMapView with the constant 1.
 * Every view receives the provider passed at construction and the uptime at the moment it is
 * created.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNMapView;
import com.meituan.android.mrn.component.map.view.map.MRNMapViewOptions;
import com.sankuai.meituan.mapsdk.maps.AbstractMapView;

import javax.annotation.Nonnull;

public class MRNTencentMapViewManager extends MRNMapViewManager {

    /**
     * Set only by the constructor; the same instance goes to each view this manager makes.
     */
    private MRNMapExtraProvider mrnMapExtraProvider;

    public MRNTencentMapViewManager(MRNMapExtraProvider mrnMapExtraProvider) {
        this.mrnMapExtraProvider = mrnMapExtraProvider;
    }

    @Override
    @Nonnull
    public String getName() {
        // This name differs from MRNMTTencentMapView only by the MT, yet both build the same view
        // type with 1, so JavaScript chooses between them by component name alone.
        return "MRNTencentMapView";
    }

    @Override
    @Nonnull
    protected AbstractMapView createMapView(ThemedReactContext reactContext, String surfaceId,
                                            String componentId, MRNMapViewOptions option, String moduleName) {
        return new MRNMapView(reactContext, 1, mrnMapExtraProvider, SystemClock.elapsedRealtime(), surfaceId,
                componentId, option, moduleName);
    }
}
