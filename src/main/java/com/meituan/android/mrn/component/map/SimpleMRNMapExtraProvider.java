/*
 * No-op base implementation of MRNMapExtraProvider2: every method returns null or does nothing, so
 * a host can subclass it and override only the hooks it needs.
 */
package com.meituan.android.mrn.component.map;

import android.content.Context;

import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.model.MapViewOptions;

import java.io.File;

public class SimpleMRNMapExtraProvider implements MRNMapExtraProvider2 {

    @Deprecated
    public MapViewOptions getMapViewOptions() {
        return null;
    }

    @Override
    public String getMapKey() {
        return null;
    }

    @Override
    public File getCacheDir() {
        return null;
    }

    @Override
    public LocationSource getLocationSource(String key) {
        return null;
    }

    @Override
    public void updateCustomMapStyle(String key, Context context, MTMap mtMap) {

    }
}
