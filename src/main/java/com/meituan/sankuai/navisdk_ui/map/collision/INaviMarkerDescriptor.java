/*
 * Describes a marker by its map position, a float priority and candidate bubble positions.
 */
package com.meituan.sankuai.navisdk_ui.map.collision;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

public interface INaviMarkerDescriptor {
    List<NaviMarkerDescriptor.Position> getBubblePositions();

    LatLng getPosition();

    float getPriority();
}
