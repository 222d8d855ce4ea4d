/*
 * Honeycomb overlay element set by options, size and level. It returns the HoneyCombUnit at a
 * given LatLng.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.model.HoneyCombOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.HoneyCombUnit;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public interface IHoneyComb extends IMapElement {


    void setSize(float size);

    void setOptions(HoneyCombOverlayOptions params);

    void setLevel(int level);

    HoneyCombUnit getUnitAt(LatLng latLng);

}
