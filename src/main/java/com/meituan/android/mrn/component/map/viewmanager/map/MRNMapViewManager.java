package com.meituan.android.mrn.component.map.viewmanager.map;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.meituan.android.mrn.component.map.view.map.MRNMapViewOptions;
import com.sankuai.meituan.mapsdk.maps.AbstractMapView;

import javax.annotation.Nonnull;

/**
 * Base of the map view managers: each creates its kind of map view; overlays (markers, lines,
 * ...) are added to it as children.
 */
public abstract class MRNMapViewManager extends ViewGroupManager<AbstractMapView> {

    @Nonnull
    protected abstract AbstractMapView createMapView(ThemedReactContext reactContext, String surfaceId,
            String componentId, MRNMapViewOptions option, String moduleName);

    @Nonnull
    @Override
    protected AbstractMapView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        return createMapView(reactContext, null, null, new MRNMapViewOptions(), null);
    }
}
