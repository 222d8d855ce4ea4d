/*
 * Read-only description of an indoor building: identity, name, city, centre, address, description,
 * status and tags.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.model.IndoorBuildingStatus;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

public interface IIndoorBuilding {


    String getCityName();

    String getId();

    LatLng getCenter();

    /**
     * Floors are exposed three ways: an id list, a name list and a count.
     */
    List<String> getFloorIds();

    int getFloorCount();

    List<String> getFloorNames();

    String getDescription();

    String getAddress();

    IndoorBuildingStatus getStatus();

    List<String> getTags();

    String getName();
}
