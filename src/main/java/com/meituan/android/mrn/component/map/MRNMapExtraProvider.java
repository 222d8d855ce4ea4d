/*
 * Hooks the map component calls back into the host for a cache directory, keyed location sources
 * and custom map styling.
 */
package com.meituan.android.mrn.component.map;

import android.content.Context;

import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;

import java.io.File;

public interface MRNMapExtraProvider {

    File getCacheDir();

    LocationSource getLocationSource(String key);

    void updateCustomMapStyle(String key, Context context, MTMap mtMap);

}
