/*
 * Exposes a map to React Native as MRNMTNativeTextureMapView and builds an MRNTextureMapView
 * rather than an MRNMapView, still passing the constant 3. Each view receives the provider stored
 * at construction and the uptime at the moment it is made.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNMapViewOptions;
import com.meituan.android.mrn.component.map.view.map.MRNTextureMapView;
import com.sankuai.meituan.mapsdk.maps.AbstractMapView;

import javax.annotation.Nonnull;

public class MRNMTNativeTextureMapViewManager extends MRNMapViewManager {

    private MRNMapExtraProvider mrnMapExtraProvider;

    public MRNMTNativeTextureMapViewManager(MRNMapExtraProvider mrnMapExtraProvider) {
        this.mrnMapExtraProvider = mrnMapExtraProvider;
    }

    @Override
    @Nonnull
    public String getName() {
        // React Native matches this string to the JavaScript component of the same name, so
        // renaming it detaches every script that requires MRNMTNativeTextureMapView.
        return "MRNMTNativeTextureMapView";
    }

    @Override
    @Nonnull
    protected AbstractMapView createMapView(ThemedReactContext reactContext, String surfaceId,
                                            String componentId, MRNMapViewOptions option, String moduleName) {
        // The argument order matches the MRNMapView call in the sibling managers: context,
        // constant, provider, creation time, then the surface, component, options and module name
        // passed in.
        return new MRNTextureMapView(reactContext, 3, mrnMapExtraProvider, SystemClock.elapsedRealtime(), surfaceId,
                componentId, option, moduleName);
    }
}
