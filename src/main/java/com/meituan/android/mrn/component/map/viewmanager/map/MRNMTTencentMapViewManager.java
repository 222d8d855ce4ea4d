/*
 * Exposes a map to React Native as MRNMTTencentMapView, building an MRNMapView with the constant 1
 * instead of the 3 used by the MRNMTNative managers. The provider given at construction is shared
 * by every view it creates.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNMapView;
import com.meituan.android.mrn.component.map.view.map.MRNMapViewOptions;
import com.sankuai.meituan.mapsdk.maps.AbstractMapView;

import javax.annotation.Nonnull;

public class MRNMTTencentMapViewManager extends MRNMapViewManager {
    /**
     * Never reassigned after construction, so all views from one manager instance share this same
     * provider.
     */
    private MRNMapExtraProvider mrnMapExtraProvider;

    public MRNMTTencentMapViewManager(MRNMapExtraProvider mrnMapExtraProvider) {
        this.mrnMapExtraProvider = mrnMapExtraProvider;
    }

    @Override
    @Nonnull
    public String getName() {
        return "MRNMTTencentMapView";
    }

    @Override
    @Nonnull
    protected AbstractMapView createMapView(ThemedReactContext reactContext, String surfaceId,
                                            String componentId, MRNMapViewOptions option, String moduleName) {
        // Apart from the registered name, this is the same call as in MRNTencentMapViewManager, so
        // both names produce identically configured views.
        return new MRNMapView(reactContext, 1, mrnMapExtraProvider, SystemClock.elapsedRealtime(), surfaceId,
                componentId, option, moduleName);
    }
}
