/*
 * Extends the projection contract with conversions between meters and pixels, one keyed by
 * latitude and one at a coordinate.
 */
package com.sankuai.meituan.mapsdk.core.interfaces;

import com.sankuai.meituan.mapsdk.maps.interfaces.IProjection;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public interface IProjectionExt extends IProjection {
    public double getMetersPerPixel(double latitude);

    public double getPixelsForMeters(LatLng latLng, double meters);
}
