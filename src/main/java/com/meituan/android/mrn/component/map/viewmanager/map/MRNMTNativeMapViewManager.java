/*
 * Exposes a map to React Native under the name MRNMTNativeMapView, building each view as an
 * MRNMapView with the constant 3. The provider passed to the constructor is kept and handed to
 * every view this manager creates.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNMapView;
import com.meituan.android.mrn.component.map.view.map.MRNMapViewOptions;
import com.sankuai.meituan.mapsdk.maps.AbstractMapView;

import javax.annotation.Nonnull;

public class MRNMTNativeMapViewManager extends MRNMapViewManager {

    /**
     * Set once in the constructor and never reassigned; it is forwarded unchecked, so a null given
     * here reaches each created view.
     */
    private MRNMapExtraProvider mrnMapExtraProvider;

    public MRNMTNativeMapViewManager(MRNMapExtraProvider mrnMapExtraProvider) {
        this.mrnMapExtraProvider = mrnMapExtraProvider;
    }

    @Override
    @Nonnull
    public String getName() {
        return "MRNMTNativeMapView";
    }


    @Override
    @Nonnull
    protected AbstractMapView createMapView(ThemedReactContext reactContext, String surfaceId,
                                            String componentId, MRNMapViewOptions option, String moduleName) {
        // elapsedRealtime is read on every call, so each view gets its own creation time, counted
        // in milliseconds since boot and unaffected by wall-clock changes.
        return new MRNMapView(reactContext, 3, mrnMapExtraProvider, SystemClock.elapsedRealtime(), surfaceId,
                componentId, option, moduleName);
    }

}
