/*
 * Deprecated plug-in that applies a custom style to an MTMap when its key matches.
 */
package com.meituan.android.mrn.component.map;

import android.content.Context;

import com.sankuai.meituan.mapsdk.maps.MTMap;

@Deprecated
public interface MapStyleProvider {

    String getProviderKey();

    void updateMapStyle(Context context, MTMap mtMap);

}
