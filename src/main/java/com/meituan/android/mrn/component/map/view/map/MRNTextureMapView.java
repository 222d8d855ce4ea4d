/*
 * The map view drawn on a texture. Its constructor works out the map key from the given key and
 * the extra provider, then builds the JS delegate with the texture flag set. It logs the time to
 * its first layout once per instance, along with the delegate's report values.
 */
package com.meituan.android.mrn.component.map.view.map;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.utils.ConvertUtil;
import com.meituan.android.mrn.component.map.utils.MRNLog;
import com.meituan.android.mrn.component.map.utils.MapUtils;
import com.sankuai.meituan.mapsdk.maps.TextureMapView;
import com.sankuai.meituan.mapsdk.maps.model.Platform;

/**
 * The texture-rendered variant of the MRN map view.
 */
public class MRNTextureMapView extends TextureMapView implements IMRNMapView {

    private final ConvertUtil.MapDisplayConfig mapDisplayConfig;
    private final long startTime;
    private final MRNMapViewDelegate<MRNTextureMapView> mapViewDelegate;
    private final int mapType;
    private boolean hasLoggedLayout = false;

    public MRNTextureMapView(@NonNull ThemedReactContext context, int mapType, MRNMapExtraProvider extraDataProvider, long startTime, String mapKey, String devModeConfig, MRNMapViewOptions mapOptions, String bridgeId) {
        // The key must be worked out before the super call, since the map view needs it at
        // construction.
        super(context, mapType, Platform.MRN, MapUtils.resolveMapKey(mapKey, extraDataProvider), devModeConfig);
        this.mapType = mapType;
        this.startTime = startTime;
        mapDisplayConfig = ConvertUtil.getMapDisplayConfig(context);
        // The delegate is built last, after the fields it reads for reports are set.
        this.mapViewDelegate = new MRNMapViewDelegate<>(bridgeId, this, context, extraDataProvider, mapDisplayConfig, startTime, true, mapOptions);
    }

    @Override
    public int getMapType() {
        return mapType;
    }

    @Override
    public MRNMapViewDelegate getMapViewDelegate() {
        return mapViewDelegate;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!hasLoggedLayout) {
            // The elapsed time is only meaningful if startTime was taken from
            // SystemClock.elapsedRealtime.
            MRNLog.logFirstLayout(mapType, mapDisplayConfig, SystemClock.elapsedRealtime() - startTime, true, mapViewDelegate.getReportExtra());
            hasLoggedLayout = true;
        }
        super.onLayout(changed, l, t, r, b);
    }
}
