// Stand-in for the unity map container's map provider: a host activity that shares its map with the
// fragments it shows.
package com.meituan.sankuai.map.unity.lib.modules.travelmodel.bizcommon;

import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapView;

public interface IMapProvider {

    MTMap getMTMap();

    MapView getMapView();
}
