/*
 * Extends the host hooks with a map key and re-declares the inherited methods unchanged;
 * MRNMapReactPackage's non-deprecated constructor accepts only this interface.
 */
package com.meituan.android.mrn.component.map;

import android.content.Context;

import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;

import java.io.File;

public interface MRNMapExtraProvider2 extends MRNMapExtraProvider {

    String getMapKey();

    @Override
    File getCacheDir();

    @Override
    LocationSource getLocationSource(String key);

    @Override
    void updateCustomMapStyle(String key, Context context, MTMap mtMap);

}
