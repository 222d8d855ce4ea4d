/*
 * Deprecated plug-in that supplies a LocationSource, matched to callers by its provider key.
 */
package com.meituan.android.mrn.component.map;

import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;

@Deprecated
public interface LocationSourceProvider {

    String getProviderKey();

    LocationSource createLocationSource();

}
